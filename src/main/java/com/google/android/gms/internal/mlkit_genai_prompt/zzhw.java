/*
 * Mutable holder of an int and a Serializable, set from a font array or left 0 and null.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.core.provider.FontsContractCompat;

import java.io.Serializable;

public final class zzhw {
    public int zzm;
    public Serializable zza;

    public zzhw(int value, FontsContractCompat.FontInfo[] fonts) {
        this.zzm = value;
        this.zza = fonts;
    }

    public zzhw() {
    }
}
