/*
 * Converts one input object to a result, reporting failure by throwing zzeb.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public interface zzgm {
    Object zza(Object input) throws zzeb;
}
