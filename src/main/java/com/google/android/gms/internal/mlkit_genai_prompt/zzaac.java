/*
 * Holds one Lazy, created at class load, that runs ServiceProviderFactory.SERVICES_FACTORY on
 * first access and caches the result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class zzaac
{
    public static final Lazy zzb;
    
    static {
        zzb = LazyKt.lazy(ServiceProviderFactory.SERVICES_FACTORY);
    }
}
