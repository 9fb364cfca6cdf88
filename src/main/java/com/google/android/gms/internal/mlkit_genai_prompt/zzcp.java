/*
 * Wraps a single string and writes it to a Parcel as id 1 between the header and closing calls,
 * passing a null string on to writeString unchanged.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzcp extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzcp> CREATOR = new zzo(16);

    public final String zza;

    public zzcp(String name) {
        this.zza = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        Preconditions.writeString(parcel, 1, this.zza);
        Preconditions.zzc(parcel, headerPosition);
    }
}
