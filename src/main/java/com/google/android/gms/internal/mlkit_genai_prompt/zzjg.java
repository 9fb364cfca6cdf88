/*
 * Wraps a long argument value with kind code 6; it equals any zzjj that reports kind 6 and the
 * same zzf value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzjg extends zzjj {

    public final long zza;

    public zzjg(long value) {
        this.zza = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof zzjj) {
            zzjj testValue = (zzjj) object;
            // zzf is only called after the kind matches, so it never reaches zzjj's throwing
            // default.
            if (testValue.zzb() == 6 && zza == testValue.zzf()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the high 32 bits into the low ones; for example, 2^32+1 gives 1 ^ (2^32+1) = 2^32,
        // which casts to 0.
        return (int) (zza ^ (zza >>> 32));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(zza).length() + 29);
        sb.append("FunctionArgsValue{longValue=");
        sb.append(zza);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final int zzb() {
        return 6;
    }

    @Override
    public final long zzf() {
        return zza;
    }
}
