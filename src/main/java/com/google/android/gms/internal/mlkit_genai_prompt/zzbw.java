/*
 * Carries a cached inference state across the binder as a safe-parcel object holding one file
 * descriptor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * An inference state: the descriptor to read it from (id 1).
 */
public final class zzbw extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzbw> CREATOR = new zzo(8);
    public final ParcelFileDescriptor zza;

    /**
     * The descriptor is stored as given, and nothing in this class closes it.
     */
    public zzbw(ParcelFileDescriptor state) {
        this.zza = state;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = Preconditions.zzb(parcel, 20293);
        // The flags given to writeToParcel are passed on unchanged to the descriptor's writing.
        Preconditions.writeParcelable(parcel, 1, this.zza, flags);
        Preconditions.zzc(parcel, header);
    }
}
