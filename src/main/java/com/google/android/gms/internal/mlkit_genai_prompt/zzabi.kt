/*
 * Bridges a suspending download into a future: a flow built around FeatureDownloader's
 * downloadFeatures is collected and each item is forwarded to a zzabh wrapping the callback.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.MenuHostHelper
import com.google.mlkit.genai.common.DownloadCallback

// Downloads the features, reports progress to the callback and completes the future.
internal class zzabi(
  private val zzb: zzabx,
  private val zzc: CallbackToFutureAdapter.Completer<Void>,
  private val zzd: DownloadCallback,
) {
  suspend operator fun invoke() {
    try {
      val downloader = DownloadCallbackReference(2, zzb.zzj, FeatureDownloader::class.java, "downloadFeatures", "downloadFeatures(Lcom/google/mlkit/genai/common/DownloadCallback;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0)
      val source = DownloadFlowCollector(zzb.zzi, downloader)
      val adaptation = MenuHostHelper(25, source)
      val adapter = zzabh(zzd)
      adaptation.collect { adapter.emit(it) }
      // Reached only after collection ends without throwing, so success follows every forwarded
      // item; any exception goes to setException instead.
      zzc.set(null)
    } catch (e: Exception) {
      zzc.setException(e)
    }
  }
}
