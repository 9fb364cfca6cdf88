/*
 * Completion action shared by several downloads: each invocation adds one to a shared
 * AtomicInteger and returns Unit.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.mlkit.genai.common.DownloadCallback;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/* Notifies the delegate once all expected downloads have completed. */
public final class DownloadCompletionAction implements Function0 {
    public final int classId;
    public final AtomicInteger counter;
    public final int total;
    public final DownloadCallback delegate;

    public DownloadCompletionAction(AtomicInteger counter, int total, DownloadCallback delegate, int classId) {
        this.classId = classId;
        this.counter = counter;
        this.total = total;
        this.delegate = delegate;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both branches do the same thing, so classId does not change the result.
        switch (this.classId) {
            case 0:
                // incrementAndGet reads and bumps the count in one atomic step, so exactly one
                // caller sees the total. With total 3 and three calls on different threads, only
                // the call that gets 3 notifies; a fourth call would get 4 and stay silent.
                if (this.counter.incrementAndGet() == this.total) {
                    this.delegate.onDownloadCompleted();
                }
                return Unit.INSTANCE;
            default:
                if (this.counter.incrementAndGet() == this.total) {
                    this.delegate.onDownloadCompleted();
                }
                return Unit.INSTANCE;
        }
    }
}
