/*
 * Carries a byte array and a string to the service as one safe-parcel object.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Bytes handed to the service (id 1) with a string (id 2).
 */
public final class zzca extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzca> CREATOR = new zzo(10);
    public final byte[] zza;
    public final String zzb;

    /**
     * The array is kept by reference, so changes made to it before writing show up in the parcel.
     */
    public zzca(byte[] data, String name) {
        this.zza = data;
        this.zzb = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = Preconditions.zzb(parcel, 20293);
        // A null array leaves id 1 out entirely, while an empty one still writes an id 1 field.
        // The string at id 2 is written either way.
        if (this.zza != null) {
            int field = Preconditions.zzb(parcel, 1);
            parcel.writeByteArray(this.zza);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.zzc(parcel, header);
    }
}
