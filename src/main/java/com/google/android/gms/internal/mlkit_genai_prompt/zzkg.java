/*
 * Message class with three int fields, two of them readable through zza and zzc. Its single
 * default instance is created and registered with zzbaa in the static block. zzb answers zzbaa's
 * numbered requests with a constant byte, field info, a new instance, a builder over the default,
 * or the default itself.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzkg extends zzbaa {

    private static final zzkg zzf;
    private int zzb;
    private int zzd;
    private int zze;

    public final int zza() {
        return zzd;
    }

    @Override
    public final Object zzb(int method) {
        // Requests are numbered from 1, so the switch subtracts one; request 2 (case 1) and any
        // request above 6 return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] newMessageInfoFields = {"", "", ""};
                return new zzbbh(zzf, "", newMessageInfoFields);
            case 3:
                return new zzkg();
            case 4:
                return new zza(zzf);
            case 5:
                return zzf;
            default:
                return null;
        }
    }

    static {
        zzkg defaultInstance = new zzkg();
        zzf = defaultInstance;
        zzbaa.zzP(zzkg.class, defaultInstance);
    }

    public final int zzc() {
        return zze;
    }
}
