package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/** Collects download status updates for a downloader. */
class DownloadFlowCollector(
  private val outerScope: CoroutineScope,
  private val downloader: DownloadCallbackReference,
) {

  /**
   * Collects status updates by running the [downloader] and bridging its
   * [DownloadCallback] to the [DownloadFlowProducer] until the flow is closed.
   */
  suspend fun ProducerScope<DownloadStatus>.collect() {
    val producer = DownloadFlowProducer(downloader, zzaai(this), this)
    // The job runs in outerScope, so cancelling it from awaitClose is the only thing that ties it
    // to this flow.
    val downloadInvocationJob = outerScope.launch { producer.run() }
    // Suspends until the channel is closed, whether by a failure or by the collector cancelling.
    awaitClose { downloadInvocationJob.cancel() }
  }
}
