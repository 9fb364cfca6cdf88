/*
 * Enum of three modality kinds; zza returns each constant's fixed int code: 0, 1 or 2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public enum zzatm implements zzrn {
    MODALITY_TYPE_UNKNOWN(0),
    MODALITY_TYPE_TEXT(1),
    MODALITY_TYPE_IMAGE(2);

    public final int zzd;

    zzatm(int value) {
        zzd = value;
    }

    @Override
    public final int zza() {
        return zzd;
    }
}
