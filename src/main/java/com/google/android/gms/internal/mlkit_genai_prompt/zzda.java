/*
 * Wraps a single int as a parcelable value with value-based equality: equals and hashCode depend
 * only on zza, and writeToParcel writes it as field 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Objects;

public final class zzda extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzda> CREATOR = new zzo(21);
    public final int zza;

    public zzda(int zza) {
        this.zza = zza;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // null and other types fail the instanceof test and give false; new zzda(3).equals(new
        // zzda(3)) is true.
        return (obj instanceof zzda) && this.zza == ((zzda) obj).zza;
    }

    public final int hashCode() {
        // Objects.hash boxes the single int, so equal zza values give equal hashes, as equals
        // requires.
        return Objects.hash(Integer.valueOf(this.zza));
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.zzc(parcel, header);
    }
}
