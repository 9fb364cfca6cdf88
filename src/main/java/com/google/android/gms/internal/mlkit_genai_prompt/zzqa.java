/*
 * Runs one step after an input future: the constructor registers run() as the input's listener,
 * run() takes the input's outcome and applies the step, and afterDone() passes a cancellation back
 * to a still pending input. Clearing the shared volatile input on first use lets the step run at
 * most once.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * The result of a step chained to a future: once the input succeeds, the step runs on the given
 * executor; a failed or cancelled input ends this future the same way without running it.
 */
public final class zzqa extends zzqg implements Runnable {
    private volatile ListenableFuture input;
    private final Object step;

    zzqa(ListenableFuture input, Object step, Executor executor) {
        this.input = input;
        this.step = step;
        try {
            input.addListener(this, executor);
        } catch (RejectedExecutionException e) {
            // An executor that refuses the listener leaves nothing to run the step, so this future
            // fails at once.
            fail(e);
        }
    }

    @Override
    public void run() {
        ListenableFuture in = input;
        if (in == null || isDone()) {
            return;
        }
        // Cleared before the step runs, so a repeated run() returns early and afterDone() does not
        // cancel an input that has already finished.
        input = null;
        Object value;
        try {
            value = Futures.getDone(in);
        } catch (CancellationException e) {
            cancel(false);
            return;
        } catch (ExecutionException e) {
            fail(e.getCause());
            return;
        } catch (Throwable t) {
            fail(t);
            return;
        }
        try {
            if (step instanceof zzqd) {
                ListenableFuture next = ((zzqd) step).zza(value);
                if (next == null) {
                    fail(new NullPointerException("The step returned null instead of a future"));
                } else {
                    follow(next);
                }
            } else {
                complete(((zzmk) step).zza(value));
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    @Override
    protected void afterDone() {
        ListenableFuture in = input;
        // Only a cancel of this future reaches the input, with the same interrupt choice.
        if (in != null && isCancelled()) {
            in.cancel(wasInterrupted());
        }
        input = null;
    }
}
