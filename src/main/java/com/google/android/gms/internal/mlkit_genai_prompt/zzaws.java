/*
 * Streaming-callback wrapper that records time to first text. onNewText measures elapsed time
 * since startTime on the elapsedRealtime clock, stores it in the shared AtomicLong that zzaxh
 * later reads into its metrics, and then forwards to the next wrapper. onNewThought only forwards.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.SystemClock;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public final class zzaws {
    public final AtomicLong zza;
    public final long zzb;
    public final zzaws zzc;

    public zzaws(zzaxs client, AtomicLong firstTextTime, long startTime, zzaws next) {
        this.zza = firstTextTime;
        this.zzb = startTime;
        this.zzc = next;
        // The client is only null-checked and is not kept.
        Objects.requireNonNull(client);
    }

    public final void onNewText() {
        long jElapsedRealtime = SystemClock.elapsedRealtime() - this.zzb;
        // only the first text's latency is kept
        this.zza.compareAndSet(0L, jElapsedRealtime);
        this.zzc.onNewText();
    }

    public final void onNewThought() {
        this.zzc.onNewThought();
    }
}
