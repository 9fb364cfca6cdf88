/*
 * Fixed snapshot of a zzavu: the constructor copies each of its eleven fields into a matching
 * final field, so later reassignments on the zzavu do not change this object.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzavv {
    public final String zza;
    public final String zzb;
    public final String zzc;
    public final String zzd;
    public final zzpa zze;
    public final String zzf;
    public final Boolean zzg;
    public final Boolean zzh;
    public final Boolean zzi;
    public final Integer zzj;
    public final Integer zzk;

    /**
     * A null builder throws NullPointerException at the first field read; null field values are
     * carried over unchanged, so every boxed field here may still be null.
     */
    public zzavv(zzavu builder) {
        this.zza = builder.zza;
        this.zzb = builder.zzb;
        this.zzc = builder.zzc;
        this.zzd = builder.zzd;
        this.zze = builder.zze;
        this.zzf = builder.zzf;
        this.zzg = builder.zzg;
        this.zzh = builder.zzh;
        this.zzi = builder.zzi;
        this.zzj = builder.zzj;
        this.zzk = builder.zzk;
    }
}
