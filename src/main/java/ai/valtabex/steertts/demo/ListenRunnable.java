package ai.valtabex.steertts.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Runs a receiver's work off the main thread; kind picks the task. Briefing's broadcast uses 16. */
public final class ListenRunnable implements Runnable {
    public final Intent intent;
    public final Context context;
    public final BroadcastReceiver.PendingResult result;
    public final int kind;

    public ListenRunnable(Intent intent, Context context, BroadcastReceiver.PendingResult result, int kind) {
        this.intent = intent;
        this.context = context;
        this.result = result;
        this.kind = kind;
    }

    @Override public void run() {
        Briefing.lambdaReceive(intent, context, result);
    }
}
