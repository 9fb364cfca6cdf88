package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.DownloadStatus
import com.google.mlkit.genai.common.GenAiException
import kotlinx.coroutines.channels.ProducerScope

/** Handles the core logic for a download flow. */
class DownloadFlowProducer(
  private val downloader: DownloadCallbackReference,
  private val request: zzaai,
  private val scope: ProducerScope<DownloadStatus>,
) {

  /** Executes the download by invoking the provided [downloader] and sending status updates to the [scope]. */
  suspend fun run() {
    // A GenAiException is passed on as it is. Any other throwable is wrapped with code 0, and
    // "Unknown error" is used when it has no message.
    try {
      downloader(request)
    } catch (e: GenAiException) {
      emitFailure(e)
    } catch (e: Throwable) {
      emitFailure(GenAiException(0, e.message ?: "Unknown error", e))
    }
  }

  /**
   * Attempts to send a [DownloadStatus.DownloadFailed] and close the [scope]
   * with [e] to signal failure.
   */
  private fun emitFailure(e: GenAiException) {
    // trySend does not suspend, so a full or closed channel drops this status, but the close below
    // still carries e.
    scope.trySend(DownloadStatus.DownloadFailed(e))
    scope.close(e)
  }
}
