package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.android.gms.tasks.zzr;

/**
 * Completes a connection attempt with what the service provider answers: the IAICoreService, or
 * the error it failed with.
 */
public final class zzgl {
    public final zzpw$zzf zza;
    public final zzr zzb;

    public zzgl(zzpw$zzf connection, zzr disconnected) {
        this.zza = connection;
        this.zzb = disconnected;
    }

    public final void zzf(zzaq service) {
        if (service == null) {
            zzg(zzeb.zze(601, "AiCore service is not connected. Service provider returned no service.", null));
            return;
        }
        zza.zza(new zzeg(service, zzb));
    }

    public final void zzg(zzeb error) {
        zza.zzb(error);
    }
}
