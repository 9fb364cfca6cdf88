/*
 * Turns download callbacks into values on a coroutine channel. Each event is wrapped as a
 * DownloadStatus and offered to the ProducerScope, and the completed and failed events then close
 * the channel.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.DownloadStatus;
import com.google.mlkit.genai.common.GenAiException;

import kotlinx.coroutines.channels.ProducerScope;

public final class zzaai implements DownloadCallback
{
    public final ProducerScope zza;
    
    public zzaai(final ProducerScope zza) {
        this.zza = zza;
    }

    /** As trySend: an event for a channel that is already closed is dropped, not thrown. */
    private static void trySend(final ProducerScope producer, final Object status) {
        try {
            producer.offer(status);
        } catch (final Throwable closed) {
        }
    }
    
    @Override
    public final void onDownloadCompleted() {
        trySend(this.zza, DownloadStatus.DownloadCompleted.INSTANCE);
        // Closing after the offer lets collectors receive the completed status before the stream
        // ends.
        this.zza.close(null);
    }
    
    @Override
    public final void onDownloadFailed(final GenAiException ex) {
        final DownloadStatus.DownloadFailed failed = new DownloadStatus.DownloadFailed(ex);
        final ProducerScope producer = this.zza;
        trySend(producer, failed);
        // Closing with ex as the cause makes collectors get the exception after the failed status
        // has been delivered.
        producer.close(ex);
    }
    
    @Override
    public final void onDownloadProgress(final long n) {
        // Progress and start events leave the channel open, so any number of them can precede the
        // closing event.
        trySend(this.zza, new DownloadStatus.DownloadProgress(n));
    }
    
    @Override
    public final void onDownloadStarted(final long n) {
        trySend(this.zza, new DownloadStatus.DownloadStarted(n));
    }
}
