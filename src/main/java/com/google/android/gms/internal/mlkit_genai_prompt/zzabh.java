/*
 * Forwards download events to a DownloadCallback from two sources. emit takes DownloadStatus
 * values and calls the callback method that matches each subtype. The zzel methods map started,
 * failed, progress and completed straight through to the callback.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.startup.StartupException;

import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.DownloadStatus;
import com.google.mlkit.genai.common.GenAiException;

import java.util.Objects;

public final class zzabh implements zzel
{
    public final DownloadCallback zza;
    
    public zzabh(final DownloadCallback callback) {
        this.zza = callback;
    }
    
    /**
     * The zzaxs argument is only null-checked and not kept; passing null throws
     * NullPointerException.
     */
    public zzabh(final zzaxs outer, final DownloadCallback callback) {
        this.zza = callback;
        Objects.requireNonNull(outer);
    }
    
    public final void emit(final Object o) {
        final DownloadStatus downloadStatus = (DownloadStatus)o;
        if (downloadStatus instanceof DownloadStatus.DownloadStarted) {
            this.zza.onDownloadStarted(((DownloadStatus.DownloadStarted)downloadStatus).getBytesToDownload());
            return;
        }
        if (downloadStatus instanceof DownloadStatus.DownloadProgress) {
            this.zza.onDownloadProgress(((DownloadStatus.DownloadProgress)downloadStatus).getTotalBytesDownloaded());
            return;
        }
        if (downloadStatus instanceof DownloadStatus.DownloadFailed) {
            this.zza.onDownloadFailed(((DownloadStatus.DownloadFailed)downloadStatus).getE());
            return;
        }
        if (downloadStatus instanceof DownloadStatus.DownloadCompleted) {
            this.zza.onDownloadCompleted();
            return;
        }
        // Any DownloadStatus outside the four handled subtypes ends in StartupException instead of
        // being ignored.
        throw new StartupException();
    }
    
    @Override
    public final void zza(final long n) {
        this.zza.onDownloadStarted(n);
    }
    
    @Override
    public final void zzb(final zzeb error) {
        // Failures from the zzel side arrive as a zzeb. Its zzb field becomes the error code, and
        // the zzeb itself becomes the first GenAiException argument, before the callback is told.
        final int errorCode = error.zzb;
        error.zzj();
        final GenAiException ex = new GenAiException(error, errorCode, 0, 0);
        this.zza.onDownloadFailed(ex);
    }
    
    @Override
    public final void zzc(final long n) {
        this.zza.onDownloadProgress(n);
    }
    
    @Override
    public final void zzd() {
        this.zza.onDownloadCompleted();
    }
}
