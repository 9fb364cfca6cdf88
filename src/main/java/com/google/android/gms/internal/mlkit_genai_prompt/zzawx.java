/*
 * Single-method callback that zzaxa hands each converted GenAiException to.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.mlkit.genai.common.GenAiException;

public interface zzawx {
    void zza(GenAiException genAiException);
}
