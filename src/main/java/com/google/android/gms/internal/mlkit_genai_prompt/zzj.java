/*
 * Message type with three int codes and three float values. Its shared default instance is
 * registered with zzbaa at class load. zzb dispatches framework requests, and the int getters map
 * the stored codes to 1-based numbers.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzj extends zzbaa {

    /**
     * Single default instance returned by zze() and by zzb for request 6.
     */
    private static final zzj zzj;

    static {
        zzj defaultInstance = new zzj();
        zzj = defaultInstance;
        zzbaa.zzP(zzj.class, defaultInstance);
    }

    public final float zza() {
        return zzg;
    }

    private int zzb;
    private int zzd;
    private int zze;
    private int zzf;
    private float zzg;
    private float zzh;
    private float zzi;

    public static zzj zze() {
        return zzj;
    }

    @Override
    public final Object zzb(int i) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new zzbbh(
                        zzj,
                        "",
                        new Object[] {
                                "",
                                "",
                                zzbcd.zza$3,
                                "",
                                zzbcd.zza$2,
                                "",
                                zzbcd.zza$1,
                                "",
                                "",
                                ""
                        });
            case 3:
                return new zzj();
            case 4:
                return new zza(zzj);
            case 5:
                return zzj;
            default:
                return null;
        }
    }

    public final float zzd() {
        return zzi;
    }

    public final float zzc() {
        return zzh;
    }

    // Maps the stored value to its enum number; unknown values fall back to 1.
    public final int zzg() {
        int value = this.zzd;
        int result;
        if (value != 0) {
            if (value != 1)
                result = 0;
            else result = 2;
        } else result = 1;

        // Example: zzd 1 gives 2, zzd 0 gives 1, and zzd 5 gives 0 here, so it also returns 1.
        return result == 0 ? 1 : result;
    }

    // Maps the stored value to its enum number; unknown values fall back to 1.
    public final int zzh() {
        int value = this.zze;
        int result;
        if (value != 0) {
            if (value != 1) {
                if (value != 2) result = 0;
                else result = 3;
            } else result = 2;
        } else result = 1;

        // Example: zze 2 gives 3, and zze 9 gives 0, which becomes 1.
        return result == 0 ? 1 : result;
    }

    // Maps the stored value to its enum number; unknown values fall back to 1.
    public final int zzi() {
        int value = this.zzf;
        int result;
        if (value != 0) {
            if (value != 1) {
                if (value != 2) {
                    result = 0;
                } else {
                    result = 3;
                }
            } else {
                result = 2;
            }
        } else {
            result = 1;
        }
        // Same mapping as zzh applied to zzf: 0→1, 1→2, 2→3, and anything else →1.
        return result == 0 ? 1 : result;
    }
}
