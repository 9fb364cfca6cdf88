/*
 * Immutable message of five Boolean flags, each cast from one FontRequest slot, plus an Integer
 * that no constructor path fills; a slot holding a non-Boolean value throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.core.provider.FontRequest;

public final class zzatp {
    public final Boolean zza;
    public final Boolean zzb;
    public final Boolean zzc;
    public final Boolean zzd;
    public final Boolean zze;
    public final Integer zzf;

    // The shared holder's slots carry this message's values.
    public zzatp(FontRequest request) {
        zza = (Boolean) request.mProviderAuthority;
        zzb = (Boolean) request.mProviderPackage;
        zzc = (Boolean) request.mQuery;
        zzd = (Boolean) request.mIdentifier;
        zze = (Boolean) request.mCertificates;
        // Always null after construction, whatever the request holds.
        zzf = null;
    }
}
