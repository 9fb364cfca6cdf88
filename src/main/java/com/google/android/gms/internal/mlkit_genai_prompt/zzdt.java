/*
 * Closes an AutoCloseable quietly: null is ignored and any Exception from close is swallowed,
 * while Errors still propagate.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzdt {
    public static void zza(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
