/*
 * Carries twenty public final fields, one of which (zzf) is another zzcw, so instances can nest
 * into a tree. zzb() hands out a zzz builder preset with zza(0), and zzdi's static block shows
 * such builders being configured and finished with zzu(). writeToParcel writes the fields in
 * declaration order as numbered fields 1 to 20, between an opening call that returns a header
 * value and a closing call that takes that value back. The nullable Boolean and Double fields are
 * written only when non-null, so a null leaves no entry for that field number.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public final class zzcw extends AbstractSafeParcelable implements zzac {
    /**
     * The integer 19 is the only thing that sets this creator apart from the zzo instances the
     * other parcelables here create.
     */
    public static final Parcelable.Creator<zzcw> CREATOR = new zzo(19);
    public final int zza;
    public final String zzb;
    public final String zzc;
    public final Boolean zzd;
    public final List zze;
    /**
     * Nested record of the same type, written as parcel field 6.
     */
    public final zzcw zzf;
    public final Long zzg;
    public final Long zzh;
    public final List zzi;
    public final Long zzj;
    public final Long zzk;
    public final Double zzl;
    public final Double zzm;
    public final Long zzn;
    public final Long zzo;
    public final String zzp;
    public final List zzq;
    public final List zzr;
    public final String zzs;
    public final Bundle zzt;

    public zzcw(int zza, String zzb, String zzc, Boolean zzd, List zze, zzcw zzf, Long zzg, Long zzh, List zzi, Long zzj, Long zzk, Double zzl, Double zzm, Long zzn, Long zzo, String zzp, List zzq, List zzr, String zzs, Bundle zzt) {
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
    }

    /**
     * Every builder starts from zza(0); callers such as zzdi's static block then call zza again
     * with 1 to 6 before zzu().
     */
    public static zzz zzb() {
        zzz builder = new zzz();
        builder.zza(0);
        return builder;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned header value must reach the closing zzc call at the end, so every field
        // write has to sit between the two calls.
        int header = Preconditions.zzb(parcel, 20293);
        // The third argument matches the width of the value written next: 4 for an int, 8 for a
        // double.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.writeString(parcel, 3, this.zzc);
        Boolean flag = this.zzd;
        // A null Boolean skips field 4 entirely; its header and its int are only ever emitted
        // together.
        if (flag != null) {
            Preconditions.zza(parcel, 4, 4);
            parcel.writeInt(flag.booleanValue() ? 1 : 0);
        }
        Preconditions.writeStringList(parcel, 5, this.zze);
        Preconditions.writeParcelable(parcel, 6, this.zzf, i);
        Preconditions.writeLongObject(parcel, 7, this.zzg);
        Preconditions.writeLongObject(parcel, 8, this.zzh);
        Preconditions.writeStringList(parcel, 9, this.zzi);
        Preconditions.writeLongObject(parcel, 10, this.zzj);
        Preconditions.writeLongObject(parcel, 11, this.zzk);
        Double number = this.zzl;
        // Fields 12 and 13 follow the same rule: a null Double emits neither the 8-byte header nor
        // the value.
        if (number != null) {
            Preconditions.zza(parcel, 12, 8);
            parcel.writeDouble(number.doubleValue());
        }
        Double otherNumber = this.zzm;
        if (otherNumber != null) {
            Preconditions.zza(parcel, 13, 8);
            parcel.writeDouble(otherNumber.doubleValue());
        }
        Preconditions.writeLongObject(parcel, 14, this.zzn);
        Preconditions.writeLongObject(parcel, 15, this.zzo);
        Preconditions.writeString(parcel, 16, this.zzp);
        // zzq goes through the typed-list writer, while zze, zzi and zzr go through the
        // string-list writer.
        Preconditions.writeTypedList(parcel, 17, this.zzq);
        Preconditions.writeStringList(parcel, 18, this.zzr);
        Preconditions.writeString(parcel, 19, this.zzs);
        Preconditions.writeBundle(parcel, 20, this.zzt);
        Preconditions.zzc(parcel, header);
    }
}
