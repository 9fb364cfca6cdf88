/*
 * Immutable value wrapping a zzof of citation sources; equality, hash and text form all delegate
 * to that single list.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhn {
    public final zzof zza;

    public zzhn(zzof citationSources) {
        // Rejecting null here lets equals, hashCode and toString use zza without checks.
        if (citationSources == null) {
            throw new NullPointerException("Null citationSources");
        }
        this.zza = citationSources;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzhn) {
            return this.zza.equals(((zzhn) obj).zza);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.zza.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String obj = this.zza.toString();
        // The extra 34 covers the 33-character prefix and the closing brace.
        StringBuilder sb = new StringBuilder(obj.length() + 34);
        sb.append("CitationMetadata{citationSources=");
        sb.append(obj);
        sb.append('}');
        return sb.toString();
    }
}
