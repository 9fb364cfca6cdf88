/*
 * Gives package code AbstractFuture's protected set, setException and setFuture as complete, fail
 * and follow; each returns false when the future is already done or already set to follow another.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Base of the client's futures.
 */
public abstract class zzpw extends AbstractFuture<Object> {
    final boolean complete(Object value) {
        return set(value);
    }

    final boolean fail(Throwable throwable) {
        return setException(throwable);
    }

    final boolean follow(ListenableFuture future) {
        return setFuture(future);
    }
}
