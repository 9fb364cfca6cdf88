package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.android.gms.tasks.zzr;

/**
 * A prepared session: the ILLMService proxy of a feature and the task that completes when the
 * connection it came from is lost.
 */
public final class zzgr {
    public final zzbj zza;
    public final zzr zzb;

    public zzgr(zzbj llmService, zzr disconnected) {
        this.zza = llmService;
        this.zzb = disconnected;
    }
}
