package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/**
 * Makes and chains the client's futures.
 */
public final class zzqn {
    private zzqn() {
    }

    /** A future done with the value. */
    public static ListenableFuture zza(Object value) {
        return value == null ? zzqr.zza : new zzqr(value);
    }

    /** A future failed with the throwable. */
    public static ListenableFuture zzc(Throwable throwable) {
        zzpw$zzf future = new zzpw$zzf();
        future.zzb(throwable);
        return future;
    }

    /** Runs the asynchronous step on the executor once the future succeeds. */
    public static zzqa zzf(ListenableFuture future, zzqd step, Executor executor) {
        return new zzqa(future, step, executor);
    }

    /** Replaces a failure of the future with the future the fallback makes from the throwable. */
    public static ListenableFuture zzd(ListenableFuture future, zzqd fallback, Executor executor) {
        return Futures.catchingAsync(future, Throwable.class, fallback::zza, executor);
    }

    /** Runs the synchronous step on the executor once the future succeeds. */
    public static zzqa zzb(ListenableFuture future, zzmk step, Executor executor) {
        return new zzqa(future, step, executor);
    }
}
