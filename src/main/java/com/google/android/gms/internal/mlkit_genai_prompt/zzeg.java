package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.android.gms.tasks.zzr;

/**
 * A live connection to the service: its IAICoreService proxy and the task that completes when the
 * connection is lost.
 */
public final class zzeg {
    public final zzaq zza;
    public final zzr zzb;

    public zzeg(zzaq service, zzr disconnected) {
        this.zza = service;
        this.zzb = disconnected;
    }
}
