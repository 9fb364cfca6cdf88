/*
 * Immutable snapshot of a zzaty builder: all eight fields are read once, so later builder changes
 * do not reach it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzatz {
    public final Float zza;
    public final Integer zzb;
    public final Integer zzc;
    public final Integer zzd;
    public final Integer zze;
    public final zzof zzf;
    public final zzatp zzg;
    public final Integer zzh;

    public zzatz(zzaty builder) {
        zza = builder.zza;
        zzb = builder.zzb;
        zzc = builder.zzc;
        zzd = builder.zzd;
        zze = builder.zze;
        // Copies references only, so the builder and this object share the zzof and zzatp objects.
        zzf = builder.zzf;
        zzg = builder.zzg;
        zzh = builder.zzh;
    }
}
