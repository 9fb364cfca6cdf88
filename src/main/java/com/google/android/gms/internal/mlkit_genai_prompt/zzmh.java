package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The clock service calls are timed with.
 */
public final class zzmh {
    /** Nanoseconds from an arbitrary origin. */
    public final long zza() {
        return System.nanoTime();
    }
}
