package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A feature of the service, from its zzn parcel: zza is its name, zzd its type (12 is LEGION),
 * zze its id.
 */
public final class zzeh {
    public final String zza;
    public final String zzb;
    public final int zzc;
    public final int zzd;
    public final int zze;
    public final int zzf;
    public final int zzg;
    public final String zzh;
    public final int zzi;

    public zzeh(String name, String zzb, int zzc, int type, int id, int zzf, int zzg, String zzh, int zzi) {
        this.zza = name;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = type;
        this.zze = id;
        this.zzf = zzf;
        this.zzg = zzg;
        this.zzh = zzh;
        this.zzi = zzi;
    }

    /** The parcel the service describes the feature with. */
    public final zzn zzk() {
        return new zzn(zza, zzb, zzc, zzd, zze, zzf, zzg, zzh, zzi);
    }

    @Override
    public final String toString() {
        return "Feature{name=" + zza + ", id=" + zze + ", type=" + zzd + "}";
    }
}
