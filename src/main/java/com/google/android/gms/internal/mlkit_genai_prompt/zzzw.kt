/*
 * Plans and launches feature downloads on the caller's scope. One primary download starts first,
 * and once its deferred completes the others run in parallel, all sharing one completion counter
 * and total. It suspends until every launched job finishes.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.Log
import com.google.mlkit.genai.common.DownloadCallback
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/** Starts all pending downloads and waits for them to finish. */
class zzzw(
  private val downloader: FeatureDownloader,
  private val callback: DownloadCallback,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val completedCount = AtomicInteger(0)
    val primaryFeature = downloader.client
    val isPrimaryNeeded = (zzaxs.zzE(primaryFeature)) == 1
    // A feature is pending when zza() is 1 and it is not marked failed; features with no entry in
    // failedFeatures count as not failed.
    val needsWorkFeatures =
      downloader.features
        .filter { it.zza() == 1 && downloader.failedFeatures[it] != true }

    // E.g. a needed client plus two pending features gives 3, the total that every completion
    // action counts against.
    val totalDownloadsNeeded = (if (isPrimaryNeeded) 1 else 0) + needsWorkFeatures.size

    if (totalDownloadsNeeded == 0) {
      callback.onDownloadCompleted()
      return
    }

    val deferredAction = CompletableDeferred<Unit>()
    val primaryModel: zzaxs
    // When the client needs no download, the first pending feature takes the primary role and the
    // rest follow it.
    val featurePlan =
      if (isPrimaryNeeded) {
        primaryModel = primaryFeature
        needsWorkFeatures
      } else {
        if (needsWorkFeatures.isEmpty()) {
          throw NoSuchElementException("List is empty.")
        }
        primaryModel = needsWorkFeatures[0]
        needsWorkFeatures.drop(1)
      }

    val jobs =
      mutableListOf(
        scope.launch {
          zzzv(
              downloader = downloader,
              model = primaryModel,
              callback = callback,
              deferred = deferredAction,
              completedCount = completedCount,
              totalCount = totalDownloadsNeeded,
            )
            .invoke()
        }
      )

    if (featurePlan.isNotEmpty()) {
      try {
        deferredAction.await()
      } catch (e: Exception) {
        Log.w("DownloadManager", "Primary download start failed: ${e.message}")
        // A failed client start cancels all jobs and returns; a borrowed feature's failure only
        // logs, and the rest still launch.
        if (primaryModel == primaryFeature) {
          jobs.forEach { it.cancel() }
          return
        }
      }

      featurePlan.forEach { feature ->
        jobs.add(
          scope.launch {
            zzzt(
                downloader = downloader,
                model = feature,
                callback = callback,
                completedCount = completedCount,
                totalCount = totalDownloadsNeeded,
              )
              .invoke()
          }
        )
      }
    }

    // Also waits for the primary job, even when no other jobs were launched.
    jobs.joinAll()
  }
}
