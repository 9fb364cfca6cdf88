/*
 * Rejects negative ints with a message that names the argument; zero and above pass.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Argument checks.
 */
public final class zzno {
    private zzno() {
    }

    public static int zzb(int value, String name) {
        // For example, zzb(-1, "count") throws "count cannot be negative but was: -1".
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
