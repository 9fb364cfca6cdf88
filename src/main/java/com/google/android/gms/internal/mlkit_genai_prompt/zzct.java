/*
 * Holds three ints and three floats and writes them to a Parcel as ids 1 to 6, ints first. The
 * constructor's third argument lands in zzc, which is written as id 3 although it is declared
 * last. equals, hashCode and toString each cover all six values, with floats compared through
 * Float.compare.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Objects;

public final class zzct extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzct> CREATOR = new zzo(18);

    public final int zza;

    public final int zzb;

    public final float zzd;

    public final float zze;

    public final float zzf;

    public final int zzc;

    /**
     * Stores the arguments unchecked, so the floats may be NaN or negative.
     */
    public zzct(int quotaType, int quotaScope, int quotaCheckStage, float periodSeconds, float costLimit, float tryAgainSeconds) {
        this.zza = quotaType;
        this.zzb = quotaScope;
        this.zzc = quotaCheckStage;
        this.zzd = periodSeconds;
        this.zze = costLimit;
        this.zzf = tryAgainSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzct)) {
            return false;
        }
        zzct other = (zzct) obj;
        // Float.compare treats NaN as equal to NaN and keeps 0.0f and -0.0f apart, unlike ==, so
        // equals stays reflexive when a float is NaN.
        if (this.zza == other.zza && this.zzb == other.zzb && this.zzc == other.zzc && Float.compare(this.zzd, other.zzd) == 0 && Float.compare(this.zze, other.zze) == 0 && Float.compare(this.zzf, other.zzf) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Boxed floats hash by their bits, which matches the Float.compare test in equals, so
        // equal instances share a hash.
        return Objects.hash(Integer.valueOf(this.zza), Integer.valueOf(this.zzb), Integer.valueOf(this.zzc), Float.valueOf(this.zzd), Float.valueOf(this.zze), Float.valueOf(this.zzf));
    }

    @Override
    public final String toString() {
        int quotaType = this.zza;
        int length = String.valueOf(quotaType).length();
        int quotaScope = this.zzb;
        int length2 = String.valueOf(quotaScope).length();
        int quotaCheckStage = this.zzc;
        int length3 = String.valueOf(quotaCheckStage).length();
        float periodSeconds = this.zzd;
        int length4 = String.valueOf(periodSeconds).length();
        float costLimit = this.zze;
        int length5 = String.valueOf(costLimit).length();
        float tryAgainSeconds = this.zzf;
        // Each constant is the length of the literal label after a value, 50 covering the first
        // two labels and 1 the brace; with all ints 0 and all floats 0.0 the capacity is
        // 1+50+1+18+1+16+3+12+3+18+3+1 = 127, exactly the output length.
        StringBuilder sb = new StringBuilder(length + 50 + length2 + 18 + length3 + 16 + length4 + 12 + length5 + 18 + String.valueOf(tryAgainSeconds).length() + 1);
        sb.append("QuotaExceededErrorDetails {quotaType=");
        sb.append(quotaType);
        sb.append(", quotaScope=");
        sb.append(quotaScope);
        sb.append(", quotaCheckStage=");
        sb.append(quotaCheckStage);
        sb.append(", periodSeconds=");
        sb.append(periodSeconds);
        sb.append(", costLimit=");
        sb.append(costLimit);
        sb.append(", tryAgainSeconds=");
        sb.append(tryAgainSeconds);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        // Every value here is 4 bytes, so each zza call before a write passes size 4.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.zza(parcel, 2, 4);
        parcel.writeInt(this.zzb);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zzc);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeFloat(this.zzd);
        Preconditions.zza(parcel, 5, 4);
        parcel.writeFloat(this.zze);
        Preconditions.zza(parcel, 6, 4);
        parcel.writeFloat(this.zzf);
        Preconditions.zzc(parcel, headerPosition);
    }
}
