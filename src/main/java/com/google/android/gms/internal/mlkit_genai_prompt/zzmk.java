package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A synchronous step: maps the value of one future to the value of the next.
 */
public interface zzmk {
    Object zza(Object input);
}
