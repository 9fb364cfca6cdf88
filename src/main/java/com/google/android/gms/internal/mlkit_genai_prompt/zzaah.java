/*
 * A no-argument function that cancels the captured Job with no cause on each invoke and returns
 * Unit.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

public final class zzaah implements Function0
{
    public final Job zza;
    
    public zzaah(final Job zza) {
        this.zza = zza;
    }
    
    @Override
    public final Object invoke() {
        // A null cause makes cancel use a default CancellationException, and cancelling an already
        // cancelled Job has no further effect.
        this.zza.cancel(null);
        return Unit.INSTANCE;
    }
}
