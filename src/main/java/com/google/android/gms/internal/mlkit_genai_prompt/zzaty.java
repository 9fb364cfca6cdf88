/*
 * Mutable builder of eight nullable fields, copied one for one by zzatz.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzaty {
    public Float zza;
    public Integer zzb;
    public Integer zzc;
    public Integer zzd;
    public Integer zze;
    public zzof zzf;
    public zzatp zzg;
    public Integer zzh;
}
