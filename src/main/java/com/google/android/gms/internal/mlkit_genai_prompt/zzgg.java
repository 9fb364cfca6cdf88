/*
 * A zzqd step that runs a zzgm converter against a zzaq service proxy and records the outcome
 * through zzgp.zza, using the service's zzm, the index zzf, the type zzc and the context. On
 * success it records 4 and 0 and returns the converted value as a future. On failure it records 5
 * with the zzeb's zzb value, or 6 for any other exception, and returns a failed future. Exceptions
 * that are not zzeb are wrapped with codes 3 and 6, the zze message, and the original exception as
 * cause.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.ListenableFuture;

public final class zzgg implements zzqd {
    public final zzgn zza;
    public final zzgm zzb;
    public final int zzf;
    public final int zzc;
    public final zzgs zzd;
    public final String zze;

    public zzgg(zzgn service, zzgm converter, int index, int type, zzgs context, String errorMessage) {
        this.zza = service;
        this.zzb = converter;
        this.zzf = index;
        this.zzc = type;
        this.zzd = context;
        this.zze = errorMessage;
    }

    @Override
    public final ListenableFuture zza(Object input) {
        zzaq serviceProxy = (zzaq) input;
        try {
            Object converted = this.zzb.zza(serviceProxy);
            zzgp.zza(this.zza.zzm, this.zzf, this.zzc, this.zzd, 4, 0);
            return zzqn.zza(converted);
        } catch (Exception e) {
            zzgp.zza(this.zza.zzm, this.zzf, this.zzc, this.zzd, 5, e instanceof zzeb ? ((zzeb) e).zzb : 6);
            if (!(e instanceof zzeb)) {
                return zzqn.zzc(new zzeb(3, 6, this.zze, e, null));
            }
            zzeb error = (zzeb) e;
            return zzqn.zzc(error);
        }
    }
}
