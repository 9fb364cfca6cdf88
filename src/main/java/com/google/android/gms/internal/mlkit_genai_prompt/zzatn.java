/*
 * Immutable message holding a modality, a Long and a zzauy, each cast from one TintTypedArray
 * slot.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.appcompat.widget.TintTypedArray;

public final class zzatn {
    public final zzatm zza;
    public final Long zzb;
    public final zzauy zzc;

    // The shared holder's slots carry this message's values.
    public zzatn(TintTypedArray array) {
        zza = (zzatm) array.mContext;
        // A Long or null fits here; any other value throws ClassCastException.
        zzb = (Long) array.mWrapped;
        zzc = (zzauy) array.mTypedValue;
    }
}
