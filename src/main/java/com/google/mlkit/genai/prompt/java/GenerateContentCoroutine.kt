package com.google.mlkit.genai.prompt.java

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.mlkit.genai.prompt.GenerateContentRequest

/**
 * Generates content using the model in a coroutine.
 *
 * @param completer The completer for the future.
 * @param engine The [PromptEngine] whose model generates the content.
 * @param request The [GenerateContentRequest] to send to the model.
 */
internal suspend fun generateContentCoroutine(
  completer: CallbackToFutureAdapter.Completer<Any?>,
  engine: PromptEngine,
  request: GenerateContentRequest,
) {
  // Any Exception, including cancellation, fails the future rather than propagating, so the Java
  // caller receives it through the future.
  try {
    val result =
      engine.model.zzy(request, true)
    completer.set(result)
  } catch (e: Exception) {
    completer.setException(e)
  }
}
