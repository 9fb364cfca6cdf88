/*
 * Tracks downloads of a client and its features. computeDownloadStatus folds their integer
 * statuses into one value, downloadFeature wraps the caller's DownloadCallback around one
 * feature's download, and onFeatureFailed records failures in failedFeatures. Later status
 * computations read any recorded failure as 0. Every finished download, success or failure,
 * settles the optional deferred and then calls complete.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.Log
import com.google.mlkit.genai.common.DownloadCallback
import com.google.mlkit.genai.common.GenAiException
import kotlinx.coroutines.CompletableDeferred

public class FeatureDownloader(
  @JvmField public val client: AiCorePromptAdapter,
  @JvmField public val features: List<zzaxs>
) {
  /**
   * Only ever set to true; a feature present here reads as status 0 in computeDownloadStatus.
   */
  @JvmField public val failedFeatures: LinkedHashMap<zzaxs, Boolean> = LinkedHashMap()

  // Combines the client's status with the features' statuses; features that already failed count as 0.
  public suspend fun computeDownloadStatus(): Int {
    val clientStatus = zzaxs.zzE(client)
    // Returning before the map means feature statuses are not queried when the client reports 0.
    if (clientStatus == 0) return 0
    val featureStatuses = features.map {
      if (failedFeatures[it] == true) 0 else it.zza()
    }
    // Precedence runs 1, then 2, then 3, and a feature's 1 outranks the client's 2: client 2 with
    // features [3, 1] gives 1, while client 3 with [3, 2] gives 2.
    if (clientStatus == 1) return 1
    if (featureStatuses.contains(1)) return 1
    if (clientStatus == 2) return 2
    if (featureStatuses.contains(2)) return 2
    return 3
  }

  public suspend fun downloadFeature(
    feature: zzaxs,
    callback: DownloadCallback,
    shouldDownloadNow: Boolean,
    deferred: CompletableDeferred<Unit>?,
    complete: () -> Unit
  ) {
    try {
      // Start and progress events reach the caller only when shouldDownloadNow is set, but failure
      // and completion always settle deferred and call complete.
      val stateCallback = object : DownloadCallback {
        override fun onDownloadStarted(bytesToDownload: Long) {
          if (shouldDownloadNow) callback.onDownloadStarted(bytesToDownload)
        }

        override fun onDownloadProgress(totalBytesDownloaded: Long) {
          if (shouldDownloadNow) callback.onDownloadProgress(totalBytesDownloaded)
        }

        override fun onDownloadFailed(e: GenAiException) {
          onFeatureFailed(feature, e, callback)
          if (shouldDownloadNow) callback.onDownloadFailed(e)
          deferred?.completeExceptionally(e)
          complete()
        }

        override fun onDownloadCompleted() {
          if (shouldDownloadNow) callback.onDownloadCompleted()
          deferred?.complete(Unit)
          complete()
        }
      }
      feature.zzG(stateCallback)
    } catch (e: GenAiException) {
      onFeatureFailed(feature, e, callback)
      deferred?.completeExceptionally(e)
      complete()
    }
  }

  public fun onFeatureFailed(feature: zzaxs, e: GenAiException, callback: DownloadCallback) {
    failedFeatures[feature] = true
    Log.w("DownloadManager", "Failed to download feature: $feature", e)
    // Only a failure of the client itself is reported to the callback here.
    if (feature == client) {
      callback.onDownloadFailed(e)
    }
  }
}
