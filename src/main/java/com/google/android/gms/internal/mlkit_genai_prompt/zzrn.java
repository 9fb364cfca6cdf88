package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A telemetry enum constant with the number it is logged as.
 */
public interface zzrn {
    int zza();
}
