/*
 * Mutable builder with one zzauf slot, read by the zzatr and zzatv constructors.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzatq {
    public zzauf zza;
}
