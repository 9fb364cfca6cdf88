/*
 * Boolean value variant of zzjj, kind 2. It is equal to any zzjj reporting kind 2 with the same
 * boolean. The hash is 1231 or 1237, matching Boolean.hashCode.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzjc extends zzjj {
    public final boolean zza;

    public zzjc(final boolean value) {
        this.zza = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof zzjj) {
            zzjj other = (zzjj) object;
            // Matching is by kind, not class, so another zzjj subclass that reports 2 can compare
            // equal.
            if (other.zzb() == 2 && this.zza == other.zza()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.zza ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        boolean value = this.zza;
        StringBuilder sb = new StringBuilder(String.valueOf(value).length() + 29);
        sb.append("FunctionArgsValue{boolValue=");
        sb.append(value);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final boolean zza() {
        return this.zza;
    }

    @Override
    public final int zzb() {
        return 2;
    }
}
