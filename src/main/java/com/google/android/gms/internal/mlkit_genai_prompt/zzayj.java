package com.google.android.gms.internal.mlkit_genai_prompt;

import android.content.Context;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiProcessor;

/**
 * The telemetry sink: records stay on the device and are written to the log at verbose level,
 * as the event they count as.
 */
public final class zzayj implements zzaxw {
    private final Context context;
    private final zzaxu options;

    public zzayj(Context context, zzaxu loggingOptions) {
        this.context = context;
        this.options = loggingOptions;
    }

    @Override
    public final void zza(EmojiProcessor event) {
        if (Log.isLoggable("GenAiTelemetry", Log.VERBOSE)) {
            zzaqi record = new zzaqi((FontRequest) event.mMetadataRepo);
            Log.v("GenAiTelemetry", event.mGlyphChecker + " " + options + " " + context.getPackageName()
                    + " inference=" + (record.zzc != null) + " create=" + (record.zzd != null)
                    + " close=" + (record.zze != null));
        }
    }
}
