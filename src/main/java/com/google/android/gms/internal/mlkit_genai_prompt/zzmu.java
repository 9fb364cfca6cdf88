package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Yields a value each time zza is called; the contract puts no rule on null.
 */
public interface zzmu {
    Object zza();
}
