/*
 * Throws IllegalArgumentException, with no message, when the given condition is false.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * State checks.
 */
public final class zzms {
    private zzms() {
    }

    public static void zza(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
