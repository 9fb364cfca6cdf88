/*
 * Message type with one shared default instance, which the static block registers with zzbaa. zzc
 * builds an instance from bytes through zzbaa.zzT using that default and a registry, and zzd
 * returns the default itself. zzb answers zzbaa's numbered requests, and zza exposes the boolean
 * field zzd.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzh extends zzbaa {
    private static final zzh zze;
    private int zzb;
    private boolean zzd;

    static {
        zzh featureAvailability = new zzh();
        zze = featureAvailability;
        zzbaa.zzP(zzh.class, featureAvailability);
    }

    public static zzh zzc(byte[] bytes, zzazm registry) throws zzbao {
        return (zzh) zzbaa.zzT(zze, bytes, registry);
    }

    public static zzh zzd() {
        return zze;
    }

    public final boolean zza() {
        return this.zzd;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzbaa
    public final Object zzb(int i) {
        // Shifts the code to zero-based: 1 gives byte 1, 3 a zzbbh built from the default, 4 a new
        // empty instance, 5 a zza wrapping the default, 6 the default itself, and 2 or anything
        // else null.
        int op = i - 1;
        if (op == 0) {
            return (byte) 1;
        }
        if (op != 2) {
            if (op != 3) {
                if (op != 4) {
                    if (op != 5) {
                        return null;
                    }
                    return zze;
                }
                return new zza(zze);
            }
            return new zzh();
        }
        Object[] objects = {"", ""};
        zzh featureAvailability = zze;
        return new zzbbh(featureAvailability, "", objects);
    }
}
