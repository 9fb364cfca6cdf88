/*
 * Wraps one boolean as a parcelable value written as field 1, and offers zza as a shared instance
 * holding false.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzdf extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzdf> CREATOR = new zzo(22);
    public static final zzdf zza = new zzdf(false);
    public final boolean zzb;

    public zzdf(boolean zzb) {
        this.zzb = zzb;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.zza(parcel, 1, 4);
        // The boolean travels as an int, 1 for true and 0 for false, matching the size 4 given in
        // the header call above.
        parcel.writeInt(this.zzb ? 1 : 0);
        Preconditions.zzc(parcel, header);
    }
}
