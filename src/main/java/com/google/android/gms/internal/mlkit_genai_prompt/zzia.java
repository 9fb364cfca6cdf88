/*
 * Groups an aiCoreClient, a download callback and a feature into one immutable option set that is
 * compared, hashed and printed by all three. The constructor takes a zzzq callback but stores it
 * as zzel, so zzzq must be assignable to zzel.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzia {
    public final zzdv zza;
    public final zzel zzb;
    public final zzeh zzc;

    /**
     * No null checks are made; a null argument is kept and later makes equals, hashCode or
     * toString throw NullPointerException.
     */
    public zzia(zzdv aiCoreClient, zzzq downloadCallback, zzeh aiFeature) {
        this.zza = aiCoreClient;
        this.zzb = downloadCallback;
        this.zzc = aiFeature;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzia)) {
            return false;
        }
        zzia other = (zzia) obj;
        if (!(this.zza.equals(other.zza) && this.zzb.equals(other.zzb) && this.zzc.equals(other.zzc))) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Starts from 1000003 ^ client hash, then repeats h * 1000003 ^ fieldHash for the callback
        // and feature, the same fields equals compares, so equal options hash alike.
        return ((((1000003
                ^ this.zza.hashCode()) * 1000003) ^ this.zzb.hashCode()) * 1000003)
                ^ this.zzc.hashCode();
    }

    @Override
    public final String toString() {
        String clientText = this.zza.toString();
        String callbackText = this.zzb.toString();
        String featureText = this.zzc.toString();
        StringBuilder stringBuilder = new StringBuilder(((((clientText.length() + 50) + callbackText.length()) + 10) + featureText.length()) + 1);
        stringBuilder.append("LlmServiceOptions{aiCoreClient=");
        stringBuilder.append(clientText);
        stringBuilder.append(", downloadCallback=");
        stringBuilder.append(callbackText);
        stringBuilder.append(", feature=");
        stringBuilder.append(featureText);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
