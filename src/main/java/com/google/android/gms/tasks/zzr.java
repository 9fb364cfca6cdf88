package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completes once, when the service connection it belongs to is lost; listeners added later run at
 * once.
 */
public final class zzr {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;

    /** Completes the task and runs the listeners. */
    public final void zza() {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

    /** Runs the action on the executor once the task completes. */
    public final void zzb(Runnable action, Executor executor) {
        Runnable listener = () -> executor.execute(action);
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    public final synchronized boolean zzc() {
        return complete;
    }
}
