/*
 * Immutable message of two Integers and a zzaub, each cast from one TintTypedArray slot.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.appcompat.widget.TintTypedArray;

public final class zzauc {
    public final Integer zza;
    public final Integer zzb;
    public final zzaub zzc;

    // The shared holder's slots carry this message's values.
    public zzauc(TintTypedArray array) {
        zza = (Integer) array.mContext;
        zzb = (Integer) array.mWrapped;
        // A wrong-typed slot throws ClassCastException; a null slot stays null.
        zzc = (zzaub) array.mTypedValue;
    }
}
