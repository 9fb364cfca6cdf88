package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future that further steps can be chained to.
 */
public abstract class zzqg extends zzpw {
    /** The future itself when it already is one, otherwise one that follows it. */
    public static zzqg zzv(ListenableFuture future) {
        if (future instanceof zzqg) {
            return (zzqg) future;
        }
        Following following = new Following();
        following.follow(future);
        return following;
    }

    private static final class Following extends zzqg {
    }
}
