/*
 * Bundles a primary list, a zzbu parcelable, a zzcp parcelable and a second list, and writes them
 * to a Parcel as ids 1 to 4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public final class zzcn implements Parcelable, zzac {
    public static final Parcelable.Creator<zzcn> CREATOR = new zzo(15);

    public final zzof zza;

    public final zzbu zzb;

    public final zzcp zzc;

    public final zzof zzd;

    public zzcn(ArrayList items, zzbu modelParameters, zzcp modelName, ArrayList extraItems) {
        this.zza = zzof.zzq(items);
        this.zzb = modelParameters;
        this.zzc = modelName;
        // Only the second list tolerates null, which becomes zzpa.zza; items always goes through
        // zzof.zzq.
        this.zzd = extraItems == null ? zzpa.zza : zzof.zzq(extraItems);
    }

    @Override
    public final int describeContents() {
        // Zero reports no file descriptors or other special objects in the flattened form.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        Preconditions.writeTypedList(parcel, 1, this.zza);
        Preconditions.writeParcelable(parcel, 2, this.zzb, flags);
        Preconditions.writeParcelable(parcel, 3, this.zzc, flags);
        Preconditions.writeTypedList(parcel, 4, this.zzd);
        Preconditions.zzc(parcel, headerPosition);
    }
}
