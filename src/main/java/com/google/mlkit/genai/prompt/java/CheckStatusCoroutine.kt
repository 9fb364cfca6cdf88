package com.google.mlkit.genai.prompt.java

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.internal.mlkit_genai_prompt.FeatureDownloader

/**
 * Computes the feature download status in a coroutine.
 *
 * @param completer The completer for the future.
 * @param engine The [PromptEngine] to check.
 */
internal suspend fun checkStatusCoroutine(
  completer: CallbackToFutureAdapter.Completer<Any?>,
  engine: PromptEngine,
) {
  // Failures complete the future instead of leaving the coroutine; a CancellationException is an
  // Exception, so it is reported here too.
  try {
    val status = engine.model.zzj.computeDownloadStatus()
    completer.set(status)
  } catch (e: Exception) {
    completer.setException(e)
  }
}
