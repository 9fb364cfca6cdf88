/*
 * Message class with a long, a list field, an optional zzazj and a float. zzf parses bytes against
 * the registered default instance, and zzg returns that default. zzb serves zzbaa's numbered
 * requests, with field info that names zzkg.class.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzkk extends zzbaa {

    private static final zzkk zzh;
    private int zzb;
    private zzazj zzf;
    /**
     * Starts as the shared zzbbg.zzb rather than null, so zzc never returns null on a fresh
     * instance.
     */
    private zzbaj zze = zzbbg.zzb;
    private float zzg;
    private long zzd;

    public static zzkk zzf(byte[] data, zzazm registry)
            throws zzbao {
        return (zzkk) zzbaa.zzT(zzh, data, registry);
    }

    public static zzkk zzg() {
        return zzh;
    }

    public final long zza() {
        return zzd;
    }

    @Override
    public final Object zzb(int method) {
        // As in the other message classes, requests are numbered from 1; request 2 and any request
        // above 6 return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] newMessageInfoFields = {"", "", "", zzkg.class, "", ""};
                return new zzbbh(zzh, "", newMessageInfoFields);
            case 3:
                return new zzkk();
            case 4:
                return new zza(zzh);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

    static {
        zzkk defaultInstance = new zzkk();
        zzh = defaultInstance;
        zzbaa.zzP(zzkk.class, defaultInstance);
    }

    public final zzbaj zzc() {
        return zze;
    }

    public final zzazj zzd() {
        zzazj metadata = this.zzf;
        // An unset field reads as zzazj.zzc() instead of null, so callers need no null check.
        return metadata == null ? zzazj.zzc() : metadata;
    }

    public final float zze() {
        return zzg;
    }
}
