/*
 * Describes one feature as a safe parcelable of nine values. zzeh.zzk builds one from the fields
 * of a zzeh, passing them in the same order that this constructor takes them. writeToParcel sends
 * them under ids 1 to 9.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * A feature as the service describes it (ids 1 to 9): its name, a second name, three ints, the
 * type (12 is LEGION), the feature id, a string and one more int.
 */
public final class zzn extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzn> CREATOR = new zzo(0);
    public final String zza;
    public final String zzb;
    public final int zzc;
    public final int zzd;
    public final int zze;
    public final int zzf;
    public final int zzg;
    public final String zzh;
    public final int zzi;

    public zzn(String zza, String zzb, int zzc, int zzd, int zze, int zzf, int zzg, String zzh, int zzi) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
        this.zzf = zzf;
        this.zzg = zzg;
        this.zzh = zzh;
        this.zzi = zzi;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids follow the order of the constructor. The strings at ids 1, 2 and 8 use their
        // own writer call. Each of the six ints first gets a header with its id and 4, and then
        // writeInt.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeString(parcel, 1, this.zza);
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zzc);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeInt(this.zzd);
        Preconditions.zza(parcel, 5, 4);
        parcel.writeInt(this.zze);
        Preconditions.zza(parcel, 6, 4);
        parcel.writeInt(this.zzf);
        Preconditions.zza(parcel, 7, 4);
        parcel.writeInt(this.zzg);
        Preconditions.writeString(parcel, 8, this.zzh);
        Preconditions.zza(parcel, 9, 4);
        parcel.writeInt(this.zzi);
        // Closes the object with the position from the opening call, after the last field at id 9.
        Preconditions.zzc(parcel, header);
    }
}
