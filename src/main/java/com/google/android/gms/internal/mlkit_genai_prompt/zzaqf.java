package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The error a request is logged with.
 */
public enum zzaqf {
    NO_ERROR;

    /** The error for a code: NO_ERROR for 0, null for a code it does not know. */
    public static zzaqf zza(int code) {
        return code == 0 ? NO_ERROR : null;
    }
}
