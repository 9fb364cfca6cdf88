package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * Whether the inference state of a prefix was cached; completed by the caching callback.
 */
public final class CacheFuture extends AbstractFuture<Boolean> {
    @Override
    public boolean set(Boolean cached) {
        return super.set(cached);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
