/*
 * Holds two strings and two zzcw records, writes them to a Parcel as fields 1 to 4 in that order,
 * and prints only the strings.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class zzdp extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzdp> CREATOR = new zzo(25);
    public final String zza;
    public final String zzb;
    public final zzcw zzc;
    public final zzcw zzd;

    public zzdp(String zza, String zzb, zzcw zzc, zzcw zzd) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
    }

    /**
     * Nulls are filtered by zzdo.zza before joining with commas: zza "a" and zzb "b" give a,b; zzb
     * null gives a; both null give an empty string.
     */
    public final String toString() {
        return (String) Stream.of((Object[]) new String[]{this.zza, this.zzb}).filter(zzdo.zza).collect(Collectors.joining(","));
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeString(parcel, 1, this.zza);
        Preconditions.writeString(parcel, 2, this.zzb);
        // The zzcw fields are nested through writeParcelable with the same flags i that this call
        // received.
        Preconditions.writeParcelable(parcel, 3, this.zzc, i);
        Preconditions.writeParcelable(parcel, 4, this.zzd, i);
        Preconditions.zzc(parcel, header);
    }
}
