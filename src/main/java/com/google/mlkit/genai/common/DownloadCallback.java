package com.google.mlkit.genai.common;

/**
 * Reports the download of a model feature: its size at the start, the bytes so far, and the end.
 */
public interface DownloadCallback {
    void onDownloadStarted(long bytesToDownload);

    void onDownloadProgress(long totalBytesDownloaded);

    void onDownloadCompleted();

    void onDownloadFailed(GenAiException e);
}
