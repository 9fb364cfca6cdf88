package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The steps that prepare a session of a feature; $r8$classId picks the step. 2 hands the
 * prepared session on; 3 prepares it once connected; 4 connects after the feature is ready; 5
 * gets the feature's ILLMService from the connection.
 */
public final class zzey implements zzqd {
    public final int $r8$classId;
    public final zziw zza;

    public zzey(zziw client, int classId) {
        this.$r8$classId = classId;
        this.zza = client;
    }

    @Override
    public final ListenableFuture zza(Object input) throws zzeb {
        switch (this.$r8$classId) {
            case 2:
                return zzqn.zza((zzgr) input);
            case 3:
                return this.zza.zzz();
            case 4:
                return ((zzgn) this.zza.zze).zze();
            default: {
                zzeg connection = (zzeg) input;
                zzbj service = this.zza.zzi(connection.zza);
                if (service == null) {
                    throw new zzeb(3, 606, "Feature " + this.zza.zza.zza + " has no LLM service.", null, null);
                }
                return zzqn.zza(new zzgr(service, connection.zzb));
            }
        }
    }
}
