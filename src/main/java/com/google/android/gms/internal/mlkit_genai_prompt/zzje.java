/*
 * Int value variant of zzjj, kind 3. It equals any zzjj reporting kind 3 with the same zzd(), and
 * its hash is the value itself.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzje extends zzjj {
    public final int zza;

    public zzje(final int i) {
        this.zza = i;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof zzjj) {
            zzjj other = (zzjj) object;
            // Only kind 3 is compared, so an int 1 never equals a kind 4 double 1.0.
            if (other.zzb() == 3 && this.zza == other.zzd()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.zza;
    }

    @Override
    public final String toString() {
        int i = this.zza;
        StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 28);
        sb.append("FunctionArgsValue{intValue=");
        sb.append(i);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final int zzb() {
        return 3;
    }

    @Override
    public final int zzd() {
        return this.zza;
    }
}
