/*
 * Enum of three generation modes; zza returns the fixed code: 0 unknown, 1 generative, 2
 * regenerative.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public enum zzaue implements zzrn {
    GENERATION_MODE_UNKNOWN(0),
    GENERATION_MODE_GENERATIVE(1),
    GENERATION_MODE_REGENERATIVE(2);

    public final int zzd;

    zzaue(int value) {
        zzd = value;
    }

    @Override
    public final int zza() {
        return zzd;
    }
}
