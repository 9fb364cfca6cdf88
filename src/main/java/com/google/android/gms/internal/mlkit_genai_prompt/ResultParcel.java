/*
 * Holds an int code and two nested parcelables, and flattens them into a Parcel as fields 1, 2 and
 * 3 between matching start and end calls. The CREATOR rebuilds instances when reading back.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ResultParcel extends AbstractSafeParcelable {
    /**
     * Android looks up this public static field to turn a Parcel back into a ResultParcel.
     */
    public static final Parcelable.Creator<ResultParcel> CREATOR = new zzo(3);
    public final int code;
    public final zzbu payload;
    public final zzr details;

    public ResultParcel(int code, zzbu payload, zzr details) {
        this.code = code;
        this.payload = payload;
        this.details = details;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned here must be handed to zzc after the last field. Every field write
        // has to sit between the two calls.
        int start = Preconditions.zzb(parcel, 20293);
        // Field 1 is written as a raw int immediately after this call, so the two lines must stay
        // together and in this order.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.code);
        // Fields 2 and 3 pass the caller's flags through to the nested objects.
        Preconditions.writeParcelable(parcel, 2, this.payload, flags);
        Preconditions.writeParcelable(parcel, 3, this.details, flags);
        Preconditions.zzc(parcel, start);
    }
}
