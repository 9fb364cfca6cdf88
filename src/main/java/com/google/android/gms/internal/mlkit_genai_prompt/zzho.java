/*
 * Immutable value describing one citation: start and end indices, a required uri and an optional
 * license, with field-by-field equality and hashing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzho {
    public final int zzb;
    public final String zzd;
    public final int zza;
    public final String zzc;

    /**
     * Only the uri is null-checked, so only the license may be null; no order between the two
     * indices is enforced.
     */
    public zzho(String uri, String license, int startIndex, int endIndex) {
        this.zza = startIndex;
        this.zzb = endIndex;
        if (uri == null) {
            throw new NullPointerException("Null uri");
        }
        this.zzc = uri;
        this.zzd = license;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzho) {
            zzho citationSource = (zzho) obj;
            int i = citationSource.zza;
            String str = citationSource.zzd;
            if (this.zza == i && this.zzb == citationSource.zzb && this.zzc.equals(citationSource.zzc)) {
                String str2 = this.zzd;
                // License comparison is null-safe: two null licenses match, but a null and a
                // non-null one do not.
                return str2 == null ? str == null : str2.equals(str);
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in by XOR, then multiplied by 1000003, in the order equals compares
        // them, so equal objects hash equally; a null license adds 0.
        int hashCode = (((((this.zza ^ 1000003) * 1000003) ^ this.zzb) * 1000003) ^ this.zzc.hashCode()) * 1000003;
        String str = this.zzd;
        return hashCode ^ (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        int i = this.zza;
        int i2 = this.zzb;
        String str = this.zzd;
        String str2 = this.zzc;
        int length = str2.length();
        String valueOf = String.valueOf(str);
        // String.valueOf turns a null license into "null", the same four characters append prints,
        // so the estimate holds.
        StringBuilder sb = new StringBuilder(valueOf.length() + length + 10 + 37 + "CitationSource{startIndex=".length());
        sb.append("CitationSource{startIndex=");
        sb.append(i);
        sb.append(", endIndex=");
        sb.append(i2);
        sb.append(", uri=");
        sb.append(str2);
        sb.append(", license=");
        sb.append(str);
        sb.append('}');
        return sb.toString();
    }
}
