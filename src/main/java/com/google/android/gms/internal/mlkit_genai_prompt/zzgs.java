/*
 * Immutable value pairing a start-time record with a flag, compared and hashed by both fields and
 * printed in a named-field form.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzgs {
    public final zzlx zza;
    public final boolean zzb;

    public zzgs(zzlx startTime, boolean isServiceOriginallyBound) {
        this.zza = startTime;
        this.zzb = isServiceOriginallyBound;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzgs) {
            zzgs apiCallContext = (zzgs) o;
            return this.zza.equals(apiCallContext.zza) && this.zzb == apiCallContext.zzb;
        }
        return false;
    }

    public final int hashCode() {
        // Multiplies the start-time hash (XORed with the prime 1000003) by 1000003, then XORs in
        // 1231 for true or 1237 for false, the same values Boolean.hashCode uses.
        return (this.zza.hashCode() ^ 1000003) * 1000003 ^ (true != this.zzb ? 1237 : 1231);
    }

    public final String toString() {
        String valueOf = this.zza.toString();
        String valueOf2 = String.valueOf(this.zzb);
        int length = valueOf.length();
        // Pre-sizes the builder for the two literals (25 + 27 = 52 characters), both values, and 1
        // for the closing brace.
        StringBuilder sb = new StringBuilder(length + 52 + valueOf2.length() + 1);
        sb.append("ApiCallContext{startTime=");
        sb.append(valueOf);
        sb.append(", isServiceOriginallyBound=");
        sb.append(valueOf2);
        sb.append('}');
        return sb.toString();
    }
}
