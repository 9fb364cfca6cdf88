/*
 * Immutable message of five typed parts, each cast from one FontRequest slot when the object is
 * built.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.core.provider.FontRequest;

public final class zzaqi {
    public final zzavv zza;
    public final zzaqg zzb;
    public final zzatx zzc;
    public final zzatv zzd;
    public final zzatr zze;

    // The shared holder's slots carry this message's values.
    public zzaqi(FontRequest request) {
        // A slot holding another type throws ClassCastException here; a null slot passes through
        // as null.
        zza = (zzavv) request.mProviderAuthority;
        zzb = (zzaqg) request.mProviderPackage;
        zzc = (zzatx) request.mQuery;
        zzd = (zzatv) request.mIdentifier;
        zze = (zzatr) request.mCertificates;
    }
}
