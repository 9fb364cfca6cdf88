/*
 * Holds three non-negative long values and writes them to a Parcel as ids 1 to 3. Equality,
 * hashing and toString all see the clamped values, so two instances built from -5 and from 0 in
 * the same slot, with the other slots alike, compare equal and print alike.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Objects;

public final class zzcr extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzcr> CREATOR = new zzo(17);

    public final long zza;

    public final long zzb;

    public final long zzc;

    public zzcr(long releaseDateMs, long deprecationDateMs, long shutdownDateMs) {
        // Negative timestamps are clamped to zero.
        this.zza = Math.max(0L, releaseDateMs);
        this.zzb = Math.max(0L, deprecationDateMs);
        this.zzc = Math.max(0L, shutdownDateMs);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzcr)) {
            return false;
        }
        zzcr other = (zzcr) obj;
        if (this.zza == other.zza && this.zzb == other.zzb && this.zzc == other.zzc) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(Long.valueOf(this.zza), Long.valueOf(this.zzb), Long.valueOf(this.zzc));
    }

    @Override
    public final String toString() {
        long releaseDateMs = this.zza;
        int length = String.valueOf(releaseDateMs).length();
        long deprecationDateMs = this.zzb;
        int length2 = String.valueOf(deprecationDateMs).length();
        long shutdownDateMs = this.zzc;
        // Capacity is exact: 57 is the length of the first two literal labels together, 17 that of
        // the third, and 1 covers the brace; for values (5, 0, 0) it is 1+57+1+17+1+1 = 78, the
        // length of the result.
        StringBuilder sb = new StringBuilder(length + 57 + length2 + 17 + String.valueOf(shutdownDateMs).length() + 1);
        sb.append("ModelLifecycleMetadata{releaseDateMs=");
        sb.append(releaseDateMs);
        sb.append(", deprecationDateMs=");
        sb.append(deprecationDateMs);
        sb.append(", shutdownDateMs=");
        sb.append(shutdownDateMs);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        // Size 8 matches the long written right after each of these calls.
        Preconditions.zza(parcel, 1, 8);
        parcel.writeLong(this.zza);
        Preconditions.zza(parcel, 2, 8);
        parcel.writeLong(this.zzb);
        Preconditions.zza(parcel, 3, 8);
        parcel.writeLong(this.zzc);
        Preconditions.zzc(parcel, headerPosition);
    }
}
