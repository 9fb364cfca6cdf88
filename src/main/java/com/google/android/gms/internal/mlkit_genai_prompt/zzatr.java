/*
 * Immutable wrapper that keeps the zzauf a zzatq builder holds at construction.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzatr {
    public final zzauf zza;

    public zzatr(zzatq builder) {
        zza = builder.zza;
    }
}
