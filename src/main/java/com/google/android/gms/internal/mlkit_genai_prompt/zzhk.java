/*
 * Immutable value holding one model-version string, with equality, hashing and text form based
 * only on that string.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhk {
    public final String zza;

    public zzhk(String modelVersion) {
        // Must be non-null: equals, hashCode and toString all dereference it.
        this.zza = modelVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzhk) {
            return this.zza.equals(((zzhk) obj).zza);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.zza.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String str = this.zza;
        // The extra 35 is the 34-character prefix plus the closing brace.
        StringBuilder sb = new StringBuilder(str.length() + 35);
        sb.append("LegionResultMetadata{modelVersion=");
        sb.append(str);
        sb.append('}');
        return sb.toString();
    }
}
