/*
 * Immutable snapshot of a zzauj builder, read field by field at construction; any field the
 * builder left unset stays null here.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzauk {
    public final Integer zza;
    public final zzaqf zzb;
    public final Boolean zzc;
    public final Integer zzd;
    public final Integer zze;
    public final Long zzf;
    public final Long zzg;
    public final Integer zzh;
    public final Integer zzi;

    public zzauk(zzauj builder) {
        zza = builder.zza;
        // The builder and this object share the same zzaqf reference.
        zzb = builder.zzb;
        zzc = builder.zzc;
        zzd = builder.zzd;
        zze = builder.zze;
        zzf = builder.zzf;
        zzg = builder.zzg;
        zzh = builder.zzh;
        zzi = builder.zzi;
    }
}
