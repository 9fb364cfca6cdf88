/*
 * Two constants, for inference without a cache and inference with one.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public enum zzacp
{
    INFERENCE_WITHOUT_CACHE,
    INFERENCE_WITH_CACHE;
}
