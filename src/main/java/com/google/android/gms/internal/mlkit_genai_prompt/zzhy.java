package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The result of a generate request: the candidates, the statistics the service reported, the
 * model version (may be null) and the additional candidates.
 */
public final class zzhy {
    public final zzof zza;
    public final zzbu zzb;
    public final zzhk zzc;
    public final zzof zzd;

    public zzhy(zzof candidates, zzbu statistics, zzhk model, zzof additionalCandidates) {
        this.zza = candidates;
        this.zzb = statistics;
        this.zzc = model;
        this.zzd = additionalCandidates;
    }
}
