/*
 * Writes the api, outcome, latency, feature, type, bound state and error code of one call as a
 * single debug line.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.util.Log;

/**
 * Records the metrics of one service call in the log.
 */
public final class zzlw {
    private zzlw() {
    }

    public static void zza(int api, int outcome, long latencyMillis, int featureId, int type, int bound, int errorCode) {
        // Skips building the string unless the AiCoreMetrics tag is loggable at DEBUG.
        if (Log.isLoggable("AiCoreMetrics", Log.DEBUG)) {
            Log.d("AiCoreMetrics", "api=" + api + " outcome=" + outcome + " latencyMs=" + latencyMillis + " feature=" + featureId
                    + " type=" + type + " bound=" + bound + " error=" + errorCode);
        }
    }
}
