/*
 * Immutable value wrapping a zzof of supported capabilities, compared, hashed and printed solely
 * through that list.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhq {
    public final zzof zza;

    public zzhq(zzof supportedCapabilities) {
        // This null check is what lets equals, hashCode and toString use zza directly.
        if (supportedCapabilities == null) {
            throw new NullPointerException("Null supportedCapabilities");
        }
        this.zza = supportedCapabilities;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzhq) {
            return this.zza.equals(((zzhq) obj).zza);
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
        // Length plus 35, the 34-character prefix and closing brace, so the builder needs no
        // growth.
        StringBuilder sb = new StringBuilder(obj.length() + 35);
        sb.append("LlmMetadata{supportedCapabilities=");
        sb.append(obj);
        sb.append('}');
        return sb.toString();
    }
}
