/*
 * Mutable builder of nine nullable fields, all copied by the zzauk constructor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzauj {
    public Integer zza;
    public zzaqf zzb;
    public Boolean zzc;
    public Integer zzd;
    public Integer zze;
    public Long zzf;
    public Long zzg;
    public Integer zzh;
    public Integer zzi;
}
