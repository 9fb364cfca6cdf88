package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Array checks.
 */
public final class zzou {
    private zzou() {
    }

    /** Fails on a null among the first {@code count} elements. */
    public static Object[] zza(int count, Object[] elements) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return elements;
    }
}
