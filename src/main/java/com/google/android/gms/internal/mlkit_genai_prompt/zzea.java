package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A detail the service gives with an error.
 */
public interface zzea {
}
