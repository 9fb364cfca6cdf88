package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A future that is already done.
 */
public final class zzqr extends zzpw {
    /** Done with null. */
    public static final zzqr zza = new zzqr(null);

    zzqr(Object value) {
        complete(value);
    }
}
