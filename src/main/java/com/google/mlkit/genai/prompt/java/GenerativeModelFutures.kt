package com.google.mlkit.genai.prompt.java

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.internal.mlkit_genai_prompt.zzabi
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.genai.common.DownloadCallback
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.GenerateContentResponse
import kotlinx.coroutines.launch

/**
 * The on-device model for Java callers: each call starts on the model's own scope and returns a
 * future of its result.
 */
class GenerativeModelFutures private constructor(private val engine: PromptEngine) {

  /** The status of the model: 0 unavailable, 1 downloadable, 2 downloading, 3 ready. */
  @Suppress("UNCHECKED_CAST")
  fun checkStatus(): ListenableFuture<Int> =
    CallbackToFutureAdapter.getFuture { completer ->
      engine.model.zzi.launch { checkStatusCoroutine(completer as CallbackToFutureAdapter.Completer<Any?>, engine) }
      "checkStatus"
    }

  /** Downloads the model; the callback hears how it goes, and the future ends with it. */
  fun download(callback: DownloadCallback): ListenableFuture<Void> =
    CallbackToFutureAdapter.getFuture { completer ->
      engine.model.zzi.launch { zzabi(engine.model, completer, callback).invoke() }
      "download"
    }

  /** Generates the model's answer to the request. */
  @Suppress("UNCHECKED_CAST")
  fun generateContent(request: GenerateContentRequest): ListenableFuture<GenerateContentResponse> =
    CallbackToFutureAdapter.getFuture { completer ->
      engine.model.zzi.launch {
        generateContentCoroutine(completer as CallbackToFutureAdapter.Completer<Any?>, engine, request)
      }
      "generateContent"
    }

  companion object {
    @JvmStatic fun from(engine: PromptEngine): GenerativeModelFutures = GenerativeModelFutures(engine)
  }
}
