package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * When a service call started, on the clock it is timed with.
 */
public final class zzlx {
    public final zzmh zza;
    public final long zzb;

    public zzlx(zzmh clock) {
        this.zza = clock;
        this.zzb = clock.zza();
    }

    @Override
    public final String toString() {
        return "Timing{start=" + zzb + "}";
    }
}
