package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * An asynchronous step: maps the value of one future to the next future.
 */
public interface zzqd {
    ListenableFuture zza(Object input) throws Exception;
}
