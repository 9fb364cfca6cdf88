/*
 * Represents download events as values, mirroring the four DownloadCallback methods and their
 * arguments.
 */
package com.google.mlkit.genai.common

public sealed class DownloadStatus {
  public data class DownloadStarted(val bytesToDownload: Long) : DownloadStatus() {}

  public data class DownloadProgress(val totalBytesDownloaded: Long) : DownloadStatus() {}

  public object DownloadCompleted : DownloadStatus() {}

  public data class DownloadFailed(val e: GenAiException) : DownloadStatus() {}
}
