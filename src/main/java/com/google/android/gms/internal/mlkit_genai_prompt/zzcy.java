/*
 * Carries a single int reason as a safe parcelable, and serves as one of the zzea details that a
 * zzeb error can hold.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The reason the service gives with an error (id 1).
 */
public final class zzcy extends AbstractSafeParcelable implements zzea {
    public static final Parcelable.Creator<zzcy> CREATOR = new zzo(20);
    public final int zza;

    public zzcy(int reason) {
        this.zza = reason;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes one field, the reason, under id 1 with a 4-byte int header. The field sits
        // between the opening call and the closing call.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.zzc(parcel, header);
    }
}
