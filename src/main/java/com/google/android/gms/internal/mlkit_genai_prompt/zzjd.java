/*
 * Double value variant of zzjj, kind 4. Equality compares raw bit patterns, so NaN equals NaN
 * while 0.0 and -0.0 differ. The hash folds the high and low 32 bits together, matching
 * Double.hashCode.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzjd extends zzjj {
    public final double zza;

    public zzjd(double value) {
        this.zza = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof zzjj) {
            zzjj other = (zzjj) object;
            int kind = other.zzb();
            if (kind == 4 && Double.doubleToLongBits(this.zza) == Double.doubleToLongBits(other.zzc())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        double d = this.zza;
        long doubleToLongBits = Double.doubleToLongBits(d);
        // Example: 1.0 has bits 0x3FF0000000000000, and folding them gives 0x3FF00000.
        return (int) ((doubleToLongBits >>> 32) ^ doubleToLongBits);
    }

    @Override
    public final String toString() {
        double d = this.zza;
        StringBuilder sb = new StringBuilder(String.valueOf(d).length() + 31);
        sb.append("FunctionArgsValue{doubleValue=");
        sb.append(d);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final int zzb() {
        return 4;
    }

    @Override
    public final double zzc() {
        return this.zza;
    }
}
