package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.DownloadCallback
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.coroutineScope

/** Downloads the feature using the provided download callback. */
class DownloadCallbackReference(
  arity: Int,
  receiver: Any?,
  owner: Class<*>?,
  name: String,
  signature: String,
  flags: Int,
  extraFlags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
  suspend (DownloadCallback) -> Any? {

  /** Asynchronously triggers the download of the required feature, notifying the provided callback throughout the process. */
  override suspend fun invoke(downloadCallback: DownloadCallback): Any? {
    // The bound receiver must be a FeatureDownloader, or the cast throws.
    val downloader = receiver as FeatureDownloader
    // coroutineScope returns only after every child started by zzzw finishes, and a failing
    // child makes invoke throw.
    return coroutineScope { zzzw(downloader, downloadCallback)(this) }
  }
}
