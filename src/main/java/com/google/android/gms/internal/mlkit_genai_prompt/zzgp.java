/*
 * Measures an API call's elapsed time by subtracting the start reading held in the call context
 * from a fresh reading of the same clock, then hands that duration to zzzq with the token counts,
 * result and output byte count.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.time.Duration;

public abstract class zzgp {
    public static void zza(zzmh clock, int inputTokenCount, int outputTokenCount, zzgs context, int result, int outputBytesCount) {
        zzlx timing = context.zza;
        long now = clock.zza();
        // Both readings must come from this one clock object, or the nanosecond subtraction would
        // mix time bases.
        zzms.zza(timing.zza == clock);
        Duration duration = Duration.ofNanos(now - timing.zzb);
        zzzq.zzb(inputTokenCount, outputTokenCount, 5, duration, context.zzb, result, outputBytesCount);
    }
}
