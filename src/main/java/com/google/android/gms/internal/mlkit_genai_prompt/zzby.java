/*
 * Carries a file descriptor and a string to the service as a safe-parcel object. Because it is
 * AutoCloseable, try-with-resources can release the descriptor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * A file handed to the service: its descriptor (id 1) and a string (id 2). Closing it closes the
 * descriptor.
 */
public final class zzby extends AbstractSafeParcelable implements AutoCloseable {
    public static final Parcelable.Creator<zzby> CREATOR = new zzo(9);
    public final ParcelFileDescriptor zza;
    public final String zzb;

    /**
     * Both values are stored as given. The descriptor stays tied to this object, since close
     * releases it.
     */
    public zzby(ParcelFileDescriptor file, String name) {
        this.zza = file;
        this.zzb = name;
    }

    @Override
    public final void close() {
        // close does not touch the string; it acts only on the descriptor written under id 1.
        zzdt.zza(this.zza);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = Preconditions.zzb(parcel, 20293);
        // The descriptor is written before the string, as ids 1 then 2, and the flags pass through
        // to its writing.
        Preconditions.writeParcelable(parcel, 1, this.zza, flags);
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.zzc(parcel, header);
    }
}
