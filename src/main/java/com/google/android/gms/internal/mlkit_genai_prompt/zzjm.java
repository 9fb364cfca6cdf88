/*
 * Immutable record of a function call: a name, an id that may be null, and an argument map, with
 * equality and hashing based on those values.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzjm {

    public final String zza;
    public final zzpf zzc;
    public final String zzb;

    public zzjm(String name, String id, zzpf args) {
        this.zza = name;
        this.zzb = id;
        this.zzc = args;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof zzjm) {
            zzjm data = (zzjm) object;
            // The name and args are dereferenced directly and must be non-null; only the id is
            // compared null-safely.
            if (zza.equals(data.zza)
                    && (zzb == null ? data.zzb == null : zzb.equals(data.zzb))
                    && zzc.equals(data.zzc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains the three field hashes with the multiplier 1000003 and uses 0 for a null id, so
        // equal calls always hash alike.
        return ((zza.hashCode() ^ 1000003) * 1000003
                ^ (zzb == null ? 0 : zzb.hashCode())) * 1000003
                ^ zzc.hashCode();
    }

    @Override
    public final String toString() {
        String argsStr = zzc.toString();
        String str = zzb;
        // String.valueOf counts a null id as the four characters of "null", matching what append
        // writes.
        int length = String.valueOf(str).length();
        int length2 = argsStr.length();
        StringBuilder builder = new StringBuilder(
                zza.length() + 23 + length + 7 + length2 + 1);
        builder.append("FunctionCall{name=");
        builder.append(zza);
        builder.append("");
        builder.append(str);
        builder.append(", args=");
        builder.append(argsStr);
        builder.append('}');
        return builder.toString();
    }
}
