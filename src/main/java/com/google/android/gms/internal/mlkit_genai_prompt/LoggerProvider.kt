package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.emoji2.text.EmojiProcessor
import com.google.mlkit.common.sdkinternal.MlKitContext

/** The telemetry logger of the prompt client: each record goes to the sink with its event. */
class LoggerProvider private constructor(private val sink: zzaxw) {

  /** Logs the record as the given event. */
  fun log(event: EmojiProcessor, metricEvent: MetricEvent) {
    event.mGlyphChecker = metricEvent
    sink.zza(event)
  }

  companion object {
    @Volatile private var instance: LoggerProvider? = null

    /** The logger of the process, made on first use. */
    @JvmStatic
    fun getLoggerInstance(): LoggerProvider =
      instance
        ?: synchronized(this) {
          instance
            ?: LoggerProvider(zzaxz(MlKitContext.getInstance().applicationContext, zzaxu())).also {
              instance = it
            }
        }
  }
}
