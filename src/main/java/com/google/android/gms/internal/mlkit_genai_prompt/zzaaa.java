/*
 * Two inference modes, normal and structured-output, in that ordinal order.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public enum zzaaa
{
    NORMAL_INFERENCE,
    STRUCTURED_OUTPUT_INFERENCE;
}
