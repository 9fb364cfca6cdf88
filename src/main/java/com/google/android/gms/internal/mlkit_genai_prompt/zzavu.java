/*
 * Mutable holder of eleven public fields, filled in freely and then copied field by field into the
 * final fields of a zzavv by its constructor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzavu {
    public String zza;
    public String zzb;
    public String zzc;
    public String zzd;
    public zzpa zze;
    public String zzf;
    public Boolean zzg;
    public Boolean zzh;
    public Boolean zzi;
    public Integer zzj;
    public Integer zzk;
}
