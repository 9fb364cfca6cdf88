/*
 * Message class holding two booleans, two ints and a float, read through the zza and zzc to zzf
 * getters. zzg parses bytes against the registered default instance, and zzh returns that default.
 * zzb answers zzbaa's numbered requests the same way as the other message classes here.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzki extends zzbaa {

    private static final zzki zzi;
    private int zzb;
    private int zze;
    private boolean zzd;
    private int zzf;
    private float zzg;
    private boolean zzh;

    /**
     * Uses the default instance as the parsing template; malformed input is reported as zzbao.
     */
    public static zzki zzg(byte[] data, zzazm registry)
            throws zzbao {
        return (zzki) zzbaa.zzT(zzi, data, registry);
    }

    public static zzki zzh() {
        return zzi;
    }


    public final boolean zza() {
        return zzd;
    }

    @Override
    public final Object zzb(int method) {
        // The switch subtracts one, so request 2 and any request above 6 return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] newMessageInfoFields = {"", "", "", "", "", ""};
                return new zzbbh(zzi, "", newMessageInfoFields);
            case 3:
                return new zzki();
            case 4:
                return new zza(zzi);
            case 5:
                return zzi;
            default:
                return null;
        }
    }


    static {
        // The static block registers the default at class load, before zzg or zzh can use it.
        zzki defaultInstance = new zzki();
        zzi = defaultInstance;
        zzbaa.zzP(zzki.class, defaultInstance);
    }

    public final int zzc() {
        return zze;
    }

    public final int zzd() {
        return zzf;
    }

    public final float zze() {
        return zzg;
    }

    public final boolean zzf() {
        return zzh;
    }
}
