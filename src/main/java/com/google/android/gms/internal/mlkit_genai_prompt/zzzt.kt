/*
 * Runs one non-primary feature download, passing false and no deferred so nothing waits on its
 * start, with a completion action that shares the counter and total across all downloads.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.DownloadCallback
import java.util.concurrent.atomic.AtomicInteger

/** Invokes a single download. */
class zzzt(
  private val downloader: FeatureDownloader,
  private val model: zzaxs,
  private val callback: DownloadCallback,
  private val completedCount: AtomicInteger,
  private val totalCount: Int,
) {
  suspend operator fun invoke() {
    val completionAction = DownloadCompletionAction(completedCount, totalCount, callback, 0) as () -> Unit
    downloader.downloadFeature(model, callback, false, null, completionAction)
  }
}
