package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread.
 */
public enum zzqe implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
