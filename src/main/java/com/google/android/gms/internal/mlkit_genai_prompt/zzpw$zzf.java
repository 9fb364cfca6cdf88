package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A future completed from outside: by {@link #zza} with a value or {@link #zzb} with a failure.
 */
public final class zzpw$zzf extends zzpw {
    public final boolean zza(Object value) {
        return complete(value);
    }

    public final boolean zzb(Throwable throwable) {
        return fail(throwable);
    }
}
