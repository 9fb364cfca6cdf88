/*
 * Kotlin one-argument callback that ignores its argument, calls cancel(false) on the held
 * CacheFuture, and returns Unit so it can be used as a Kotlin lambda.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelFutureOnError implements Function1 {
    public final CacheFuture future;

    public CancelFutureOnError(CacheFuture cacheFuture) {
        this.future = cacheFuture;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        this.future.cancel(false);
        return Unit.INSTANCE;
    }
}
