/*
 * Completion function that turns a raw response into the final result while reporting metrics. It
 * fills a zzauj with a no-error status, the feature's zzf (or -1 when no feature is set), the
 * client's zzh flag, the first-text latency from the AtomicLong shared with zzaws, and the total
 * time since startTime. It then clears zzh, converts the response with the client's zzf, and
 * reports metrics, input and result to the client's zze listener.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public final class zzaxh implements zzmk {
    public final zzaxs zza;
    public final AtomicLong zzb;
    public final long zzc;
    public final Object zzd;

    public zzaxh(zzaxs client, AtomicLong firstTextTime, long startTime, Object input) {
        this.zza = client;
        this.zzb = firstTextTime;
        this.zzc = startTime;
        this.zzd = input;
    }

    @Override
    public final Object zza(Object obj) {
        zzaxs client = this.zza;
        AtomicLong firstTextTime = this.zzb;
        long startTime = this.zzc;
        Object input = this.zzd;
        // getClass acts as a null check on the client before any of its fields are read.
        client.getClass();
        zzauj metrics = new zzauj();
        metrics.zzb = zzaqf.NO_ERROR;
        zzeh feature = client.zzf;
        metrics.zza = feature != null ? feature.zzf : -1;
        metrics.zzc = client.zzh;
        // Masking with Long.MAX_VALUE clears the sign bit: 0 (no text recorded yet) stays 0, while
        // -1 would become 9223372036854775807.
        metrics.zzg = firstTextTime.get() & 9223372036854775807L;
        // Subtraction binds tighter than &, so the whole difference is masked; for example,
        // startTime 1000 and now 1250 give 250.
        metrics.zzf = SystemClock.elapsedRealtime() - startTime & 9223372036854775807L;
        // zzh is reset right after being copied, so a true value shows up in this record and the
        // next run reads false unless something sets it again.
        client.zzh = false;
        // Conversion happens before the listener is called, so if zzf throws, no metrics are
        // reported for this response.
        Object result = client.zzf(obj);
        zzawv listener = client.zze;
        // A zzaaf listener also receives the raw response through zzh; any other zzawv gets only
        // zzd with metrics, input and converted result.
        if (listener instanceof zzaaf) {
            ((zzaaf) listener).zzh(metrics, input, result, obj);
        } else {
            listener.zzd(metrics, input, result);
        }
        return result;
    }
}
