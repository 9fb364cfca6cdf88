/*
 * Single-function adapter whose constructor id selects the behaviour. Id 0 passes the client's zzc
 * and the incoming zzeh to the client's zzd and stores the result in the client's zzg. Any other
 * id stores the zzeh itself in the client's zzf. Both paths return the value just stored.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzawz implements zzmk {
    public final int $r8$classId;
    public final zzaxs zza;

    public zzawz(zzaxs client, int i) {
        this.$r8$classId = i;
        this.zza = client;
    }

    @Override
    public final Object zza(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                zzaxs client = this.zza;
                zzeh feature = (zzeh) obj;
                return client.zzg = client.zzd(client.zzc, feature);
            default:
                return this.zza.zzf = (zzeh) obj;
        }
    }
}
