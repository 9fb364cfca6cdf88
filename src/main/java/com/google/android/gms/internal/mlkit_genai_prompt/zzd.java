/*
 * Holds thirteen numeric fields, two leading longs followed by alternating ints and longs, behind
 * read-only getters. Instances are built from bytes through zzo, which passes the shared default
 * instance zzq and a registry to zzbaa.zzT. zzb(int) answers a 1-based code with a marker byte,
 * type data, a fresh instance, a zzc seeded with zzq, or zzq itself.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzd extends zzbaa {
    /**
     * Default instance created once at class load; zzo parses against it and code 6 of zzb returns
     * it.
     */
    private static final zzd zzq;
    private int zzb;
    private long zzd;
    private long zze;
    private int zzf;
    private long zzg;
    private int zzh;
    private long zzi;
    private int zzj;
    private long zzk;
    private int zzl;
    private long zzm;
    private int zzn;
    private long zzo;
    private int zzp;

    static {
        // Created and handed to zzbaa.zzP during class initialisation, before any call to zzo can
        // use zzq.
        zzd instance = new zzd();
        zzq = instance;
        zzbaa.zzP(zzd.class, instance);
    }

    /**
     * Parse failures surface as the checked zzbao; the result is cast back to zzd.
     */
    public static zzd zzo(byte[] bytes, zzazm registry) throws zzbao {
        return (zzd) zzbaa.zzT(zzq, bytes, registry);
    }

    /**
     * Getter names do not match the fields: zza() returns zzd, zzc() returns zze, and from zzd()
     * on each getter returns the field two letters further on, for example zzn() returns zzp.
     */
    public final long zza() {
        return this.zzd;
    }

    public final long zzc() {
        return this.zze;
    }

    public final int zzd() {
        return this.zzf;
    }

    public final long zze() {
        return this.zzg;
    }

    public final int zzf() {
        return this.zzh;
    }

    public final long zzg() {
        return this.zzi;
    }

    public final int zzh() {
        return this.zzj;
    }

    public final long zzi() {
        return this.zzk;
    }

    public final int zzj() {
        return this.zzl;
    }

    public final long zzk() {
        return this.zzm;
    }

    public final int zzl() {
        return this.zzn;
    }

    public final long zzm() {
        return this.zzo;
    }

    public final int zzn() {
        return this.zzp;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzbaa
    public final Object zzb(int i) {
        // Codes arrive 1-based: i = 4 gives op 3 and a new empty zzd, and i = 6 gives op 5 and the
        // shared zzq.
        int op = i - 1;
        if (op == 0) {
            return (byte) 1;
        }
        if (op == 2) {
            return new zzbbh(zzq, "", new Object[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""});
        }
        if (op == 3) {
            return new zzd();
        }
        if (op == 4) {
            return new zzc(zzq);
        }
        if (op == 5) {
            return zzq;
        }
        // Code 2, and any code outside 1 to 6, returns null.
        return null;
    }
}
