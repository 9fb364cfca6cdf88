/*
 * Packs one set of values for transport in a Parcel: an int tag in zza plus slots for text, a
 * bitmap, a second int, two file descriptors, a flag and five nested parcelables, any reference
 * slot of which may be null. writeToParcel emits the slots under ids 1 to 12 in declaration order.
 * close hands both descriptors and zzg to zzdt.zza, and AutoCloseable lets a try-with-resources
 * block make that call.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzcd extends AbstractSafeParcelable implements AutoCloseable, zzac {
    public static final Parcelable.Creator<zzcd> CREATOR = new zzo(11);

    public final int zza;

    public final String zzb;

    public final Bitmap zzc;

    public final int zzd;

    public final ParcelFileDescriptor zze;

    public final boolean zzf;

    public final zzby zzg;

    public final zzca zzh;

    public final ParcelFileDescriptor zzi;

    public final zzdl zzj;

    public final zzam zzk;

    public final zzdr zzl;

    /**
     * Stores every argument as given, with no checks or copies, so each reference slot may hold
     * null.
     */
    public zzcd(int type, String text, Bitmap bitmap, int value, ParcelFileDescriptor fileDescriptor, boolean flag, zzby fileReference, zzca byteDataPayload, ParcelFileDescriptor secondFileDescriptor, zzdl promptPart, zzam functionCallParcel, zzdr valueList) {
        this.zza = type;
        this.zzb = text;
        this.zzc = bitmap;
        this.zzd = value;
        this.zze = fileDescriptor;
        this.zzf = flag;
        this.zzg = fileReference;
        this.zzh = byteDataPayload;
        this.zzi = secondFileDescriptor;
        this.zzj = promptPart;
        this.zzk = functionCallParcel;
        this.zzl = valueList;
    }

    public static zzw zzk() {
        zzw messageBuilder = new zzw();
        // OR-ing in 4 sets that one bit and keeps the others; a zzh of 1 becomes 5, and one
        // already holding 4 stays 4.
        messageBuilder.zzh |= 4;
        return messageBuilder;
    }

    /**
     * The override declares no checked exception, so callers of close need no catch block.
     */
    @Override
    public final void close() {
        // Closes the held file descriptors and file reference quietly.
        zzdt.zza(this.zze);
        zzdt.zza(this.zzi);
        zzdt.zza(this.zzg);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position goes to zzc at the end, so every field write must stay between
        // these two calls.
        int headerPosition = Preconditions.zzb(parcel, 20293);
        // Each int-sized value is preceded by a zza call giving its id and size 4; strings and
        // parcelables take their id in their own write call.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.writeParcelable(parcel, 3, this.zzc, flags);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeInt(this.zzd);
        Preconditions.writeParcelable(parcel, 5, this.zze, flags);
        Preconditions.zza(parcel, 6, 4);
        // The flag travels as an int, true as 1 and false as 0.
        parcel.writeInt(this.zzf ? 1 : 0);
        Preconditions.writeParcelable(parcel, 7, this.zzg, flags);
        Preconditions.writeParcelable(parcel, 8, this.zzh, flags);
        Preconditions.writeParcelable(parcel, 9, this.zzi, flags);
        Preconditions.writeParcelable(parcel, 10, this.zzj, flags);
        Preconditions.writeParcelable(parcel, 11, this.zzk, flags);
        Preconditions.writeParcelable(parcel, 12, this.zzl, flags);
        Preconditions.zzc(parcel, headerPosition);
    }
}
