/*
 * Runs the primary download, passing true and the deferred that zzzw awaits before it launches the
 * remaining downloads.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.DownloadCallback
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred

/** Invokes the primary download, sharing the given deferred. */
class zzzv(
  private val downloader: FeatureDownloader,
  private val model: zzaxs,
  private val callback: DownloadCallback,
  private val deferred: CompletableDeferred<Unit>,
  private val completedCount: AtomicInteger,
  private val totalCount: Int,
) {
  suspend operator fun invoke() {
    // Tagged 1 rather than the 0 used for the other downloads; the counter and total are shared
    // with them.
    val completionAction = DownloadCompletionAction(completedCount, totalCount, callback, 1) as () -> Unit
    downloader.downloadFeature(model, callback, true, deferred, completionAction)
  }
}
