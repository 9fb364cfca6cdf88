package com.google.android.gms.internal.mlkit_genai_prompt;

import kotlin.SynchronizedLazyImpl;

public abstract class zzaac
{
    /**
     * The value is computed once, on first access, under a lock that makes it thread-safe.
     */
    public static final SynchronizedLazyImpl zzb;
    
    static {
        zzb = new SynchronizedLazyImpl(zzaab.zza);
    }
}
