package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The connection to the on-device model service, as the clients of one feature hold it.
 */
public interface zzdv {
}
