/*
 * Carries one generate request across a binder as a safe parcelable of 24 values, and releases
 * what its messages hold once closed. The full constructor stores every value as given, and the
 * shorter one fills the six fields the client leaves unset. writeToParcel writes each field under
 * ids 1 to 24, in declaration order, between an opening call and the closing zzc call. close walks
 * the message list in zza.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

/**
 * A generate request for the service (transaction 6 of ILLMService). Closing it closes the
 * file descriptors of its messages.
 */
public final class zzcl extends AbstractSafeParcelable implements AutoCloseable {
    public static final Parcelable.Creator<zzcl> CREATOR = new zzo(14);
    public final List zza;
    public final float zzb;
    public final int zzc;
    public final List zzd;
    public final int zze;
    public final int zzf;
    public final IBinder zzg;
    public final boolean zzh;
    public final int zzi;
    public final IBinder zzj;
    public final int zzk;
    public final int zzl;
    public final String zzm;
    public final Bundle zzn;
    public final int zzo;
    public final zzdf zzp;
    public final int zzq;
    public final zzcg zzr;
    public final int zzs;
    public final float zzt;
    public final zzcw zzu;
    public final boolean zzv;
    public final zzdr zzw;
    public final zzda zzx;

    public zzcl(List zza, float zzb, int zzc, List zzd, int zze, int zzf, IBinder zzg, boolean zzh, int zzi, IBinder zzj, int zzk, int zzl, String zzm, Bundle zzn, int zzo, zzdf zzp, int zzq, zzcg zzr, int zzs, float zzt, zzcw zzu, boolean zzv, zzdr zzw, zzda zzx) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
        this.zzf = zzf;
        this.zzg = zzg;
        this.zzh = zzh;
        this.zzi = zzi;
        this.zzj = zzj;
        this.zzk = zzk;
        this.zzl = zzl;
        this.zzm = zzm;
        this.zzn = zzn;
        this.zzo = zzo;
        this.zzp = zzp;
        this.zzq = zzq;
        this.zzr = zzr;
        this.zzs = zzs;
        this.zzt = zzt;
        this.zzu = zzu;
        this.zzv = zzv;
        this.zzw = zzw;
        this.zzx = zzx;
    }

    /** A request without the fields the client leaves at their defaults. */
    public zzcl(List zza, float zzb, int zzc, List zzd, int zze, int zzf, IBinder zzg, boolean zzh, int zzi, int zzk, int zzl, Bundle zzn, int zzo, zzdf zzp, zzcg zzr, float zzt, zzcw zzu, zzdr zzw) {
        // Passes null for zzj, zzm and zzx, 0 for zzq and zzs, and false for zzv. Every other
        // argument keeps its place, so an argument shifted by one position would still compile but
        // would land in the wrong field.
        this(zza, zzb, zzc, zzd, zze, zzf, zzg, zzh, zzi, null, zzk, zzl, null, zzn, zzo, zzp, 0, zzr, 0, zzt, zzu, false, zzw, null);
    }

    @Override
    public final void close() {
        // A request built without messages has nothing to release, so a null list is skipped
        // instead of iterated.
        if (this.zza != null) {
            for (Object message : this.zza) {
                // Every element must be a zzcd. Any other type throws ClassCastException partway
                // through the loop, and the messages after it are not released.
                zzdt.zza((zzcd) message);
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Keeps the position that the opening call returns. zzc takes it back as the last step, so
        // every field must be written between the two calls.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeTypedList(parcel, 1, this.zza);
        // Each int, float or boolean is preceded by a header call with its id and 4, the byte
        // count of the value written next. Lists, strings, binders, bundles and parcelables use
        // writer calls that take the id directly.
        Preconditions.zza(parcel, 2, 4);
        parcel.writeFloat(this.zzb);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zzc);
        Preconditions.writeStringList(parcel, 4, this.zzd);
        Preconditions.zza(parcel, 5, 4);
        parcel.writeInt(this.zze);
        Preconditions.zza(parcel, 6, 4);
        parcel.writeInt(this.zzf);
        Preconditions.writeIBinder(parcel, 7, this.zzg);
        Preconditions.zza(parcel, 8, 4);
        // A boolean goes out as an int, 1 for true and 0 for false, under the same 4-byte header
        // as the other ints.
        parcel.writeInt(this.zzh ? 1 : 0);
        Preconditions.zza(parcel, 9, 4);
        parcel.writeInt(this.zzi);
        Preconditions.writeIBinder(parcel, 10, this.zzj);
        Preconditions.zza(parcel, 11, 4);
        parcel.writeInt(this.zzk);
        Preconditions.zza(parcel, 12, 4);
        parcel.writeInt(this.zzl);
        Preconditions.writeString(parcel, 13, this.zzm);
        Preconditions.writeBundle(parcel, 14, this.zzn);
        Preconditions.zza(parcel, 15, 4);
        parcel.writeInt(this.zzo);
        // Nested parcelables receive the same flags that this call was given.
        Preconditions.writeParcelable(parcel, 16, this.zzp, flags);
        Preconditions.zza(parcel, 17, 4);
        parcel.writeInt(this.zzq);
        Preconditions.writeParcelable(parcel, 18, this.zzr, flags);
        Preconditions.zza(parcel, 19, 4);
        parcel.writeInt(this.zzs);
        Preconditions.zza(parcel, 20, 4);
        parcel.writeFloat(this.zzt);
        Preconditions.writeParcelable(parcel, 21, this.zzu, flags);
        Preconditions.zza(parcel, 22, 4);
        parcel.writeInt(this.zzv ? 1 : 0);
        Preconditions.writeParcelable(parcel, 23, this.zzw, flags);
        Preconditions.writeParcelable(parcel, 24, this.zzx, flags);
        Preconditions.zzc(parcel, header);
    }
}
