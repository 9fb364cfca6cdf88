/*
 * Wraps the quota an error ran into as a safe-parcel object, so it can cross the binder alongside
 * the error.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The quota an error ran into (id 1).
 */
public final class zzbr extends AbstractSafeParcelable implements zzea {
    public static final Parcelable.Creator<zzbr> CREATOR = new zzo(6);
    public final zzct zza;

    public zzbr(zzct quota) {
        this.zza = quota;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from zzb goes to zzc once the quota is written, closing the object around
        // field 1. The flags pass on to the quota's own writing.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeParcelable(parcel, 1, this.zza, flags);
        Preconditions.zzc(parcel, header);
    }
}
