/*
 * Runs each submitted task on a cached pool that makes threads on demand and reuses idle ones;
 * every thread it makes is a daemon, so queued work does not keep the process from exiting.
 */
package com.google.mlkit.common.sdkinternal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background executor of the prompt client: a pool of daemon threads.
 */
public class MlKitThreadPool implements Executor {
    /**
     * Static, so all pools in the process share one counter and their thread names stay distinct.
     */
    private static final AtomicInteger THREADS = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mlkit-" + THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
