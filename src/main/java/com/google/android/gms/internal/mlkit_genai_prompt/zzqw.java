package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The executor the service calls and their steps run on.
 */
public final class zzqw implements Executor {
    private final ExecutorService delegate;

    public zzqw(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
