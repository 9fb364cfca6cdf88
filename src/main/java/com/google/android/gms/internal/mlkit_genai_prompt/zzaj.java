/*
 * Holds a parcelable record of five values: two integer lists, a string list, a zzcr object and a
 * non-negative int. The constructor turns every null argument into a default, so no field is ever
 * null. equals, hashCode and toString all read the same five fields. writeToParcel emits them as
 * fields 1 to 5, between the call to Preconditions.zzb and the call to Preconditions.zzc.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.Objects;

public final class zzaj extends AbstractSafeParcelable {
    /**
     * Android looks up this static CREATOR field when it rebuilds instances of the class from a
     * Parcel.
     */
    public static final Parcelable.Creator<zzaj> CREATOR = new zzo(4);
    public final zzof zza;
    public final zzof zzb;
    public final zzcr zzc;
    public final zzof zzd;
    public final int zze;

    public zzaj(ArrayList arrayList, ArrayList arrayList2, zzcr modelLifecycleMetadata, ArrayList arrayList3, int i) {
        // A null list becomes the shared zzpa.zza list instead, so equals, hashCode and the parcel
        // writers never receive null.
        zzof immutableList = arrayList != null ? zzof.zzq(arrayList) : zzpa.zza;
        this.zza = immutableList;
        this.zzb = arrayList2 != null ? zzof.zzq(arrayList2) : zzpa.zza;
        // A null zzcr is replaced by one built from three zero longs.
        this.zzc = modelLifecycleMetadata != null ? modelLifecycleMetadata : new zzcr(0L, 0L, 0L);
        this.zzd = arrayList3 != null ? zzof.zzq(arrayList3) : zzpa.zza;
        // Negative counts are clamped to zero: i = -3 stores 0, while 7 stays 7.
        this.zze = Math.max(0, i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof zzaj)) {
            return false;
        }
        zzaj other = (zzaj) obj;
        return this.zze == other.zze && Objects.equals(this.zza, other.zza) && Objects.equals(this.zzb, other.zzb) && Objects.equals(this.zzc, other.zzc) && Objects.equals(this.zzd, other.zzd);
    }

    @Override
    public final int hashCode() {
        // Uses the same five fields as equals, so objects that compare equal also hash equally.
        Object[] objArr = new Object[5];
        Integer num = this.zze;
        objArr[0] = this.zza;
        objArr[1] = this.zzb;
        objArr[2] = this.zzc;
        objArr[3] = this.zzd;
        objArr[4] = num;
        return Objects.hash(objArr);
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.zza);
        String valueOf2 = String.valueOf(this.zzb);
        String valueOf3 = String.valueOf(this.zzc);
        String valueOf4 = String.valueOf(this.zzd);
        int i = this.zze;
        StringBuilder sb = new StringBuilder("FeatureMetadata{supportedCapabilities=");
        sb.append(valueOf);
        sb.append(", supportedLocales=");
        sb.append(valueOf2);
        sb.append(", modelLifecycle=");
        sb.append(valueOf3);
        sb.append(", supportedModalities=");
        sb.append(valueOf4);
        sb.append(", outputDimension=");
        sb.append(i);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value returned here goes to zzc after the last field, so every field write must stay
        // between these two calls.
        int header = Preconditions.zzb(dest, 20293);
        Preconditions.writeIntegerList(dest, 1, this.zza);
        Preconditions.writeStringList(dest, 2, this.zzb);
        Preconditions.writeParcelable(dest, 3, this.zzc, flags);
        Preconditions.writeIntegerList(dest, 4, this.zzd);
        // Field 5 is written by hand: zza is called with 5 and 4, then the raw int follows
        // directly.
        Preconditions.zza(dest, 5, 4);
        dest.writeInt(this.zze);
        Preconditions.zzc(dest, header);
    }
}
