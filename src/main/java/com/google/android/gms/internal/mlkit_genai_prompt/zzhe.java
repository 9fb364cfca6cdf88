/*
 * Adapter that relays service callbacks to a listener on the supplied executor and settles a
 * future through its completer. Timestamp callbacks zzb and zzc only schedule a zzha carrying the
 * time. A failure builds a zzeb, schedules a zzi task with the status and that exception, and
 * fails the completer. Success schedules a zzew and completes the completer with null.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.tasks.zzi;

import java.util.Locale;
import java.util.concurrent.Executor;

public final class zzhe extends zzaz {
    public final zzel zzb;
    public final Executor zzc;
    public final CallbackToFutureAdapter.Completer zzd;

    public zzhe(zzeh feature, zzel listener, Executor executor, CallbackToFutureAdapter.Completer completer) {
        this.zzb = listener;
        this.zzc = executor;
        this.zzd = completer;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzaz
    public final void zzb(String str, long timeNanos) {
        // Class id 1 makes the runnable call the listener's zza rather than zzc.
        zzha notifier = new zzha(this, timeNanos, 1);
        this.zzc.execute(notifier);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzaz
    public final void zzc(String str, long timeNanos) {
        zzha notifier = new zzha(this, timeNanos, 0);
        this.zzc.execute(notifier);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzaz
    public final void zzd(String str, int status, String error) {
        String format = String.format(Locale.ENGLISH, "Feature %s failed with failure status %d and error %s.", str, Integer.valueOf(status), error);
        // Status 1 maps to error code 501; every other status maps to 0.
        int errorCode = 0;
        if (status == 1) {
            errorCode = 501;
        }
        zzeb exception = zzeb.zza(errorCode, format, null);
        zzi task = new zzi(this, status, exception);
        this.zzc.execute(task);
        // The completer is settled directly on the calling thread, independently of when the
        // executor runs the listener task.
        this.zzd.setException(exception);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_prompt.zzaz
    public final void zze(String str) {
        zzew task = new zzew(5, this);
        this.zzc.execute(task);
        this.zzd.set(null);
    }
}
