/*
 * Wraps a DownloadCallback for one feature download and feeds its events into shared bookkeeping.
 * Start and progress events reach the delegate only when forwardProgress is true. A start
 * completes the optional deferred normally. A failure completes it exceptionally and passes the
 * request, error and delegate to FeatureDownloader.onFeatureFailed. Success and failure both end
 * by running onComplete.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.GenAiException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CompletableDeferred;

public final class DownloadCallbackAdapter2 implements DownloadCallback {
    public final boolean forwardProgress;
    public final DownloadCallback delegate;
    /**
     * May be null, in which case start and failure skip signalling it.
     */
    public final CompletableDeferred completion;
    public final FeatureDownloader errorHandler;
    public final zzaxs request;
    public final Function0 onComplete;

    public DownloadCallbackAdapter2(boolean forwardProgress, DownloadCallback delegate, CompletableDeferred completion, FeatureDownloader errorHandler, zzaxs request, Function0 onComplete) {
        this.forwardProgress = forwardProgress;
        this.delegate = delegate;
        this.completion = completion;
        this.errorHandler = errorHandler;
        this.request = request;
        this.onComplete = onComplete;
    }

    @Override // com.google.mlkit.genai.common.DownloadCallback
    public final void onDownloadCompleted() {
        // Finishing only runs the shared completion action; the delegate hears about completion
        // only through that action.
        this.onComplete.invoke();
    }

    @Override // com.google.mlkit.genai.common.DownloadCallback
    public final void onDownloadFailed(GenAiException e) {
        CompletableDeferred completableDeferred = this.completion;
        if (completableDeferred != null) {
            // A CompletableDeferred accepts only its first completion, so if a start event already
            // completed it, this call has no effect and waiters still see success.
            completableDeferred.completeExceptionally(e);
        }
        this.errorHandler.onFeatureFailed(this.request, e, this.delegate);
        // Runs on failure too, so the completion action runs once per download whether it
        // succeeded or failed.
        this.onComplete.invoke();
    }

    @Override // com.google.mlkit.genai.common.DownloadCallback
    public final void onDownloadProgress(long j) {
        if (this.forwardProgress) {
            this.delegate.onDownloadProgress(j);
        }
    }

    @Override // com.google.mlkit.genai.common.DownloadCallback
    public final void onDownloadStarted(long j) {
        if (this.forwardProgress) {
            this.delegate.onDownloadStarted(j);
        }
        CompletableDeferred completableDeferred = this.completion;
        if (completableDeferred != null) {
            completableDeferred.complete(Unit.INSTANCE);
        }
    }
}
