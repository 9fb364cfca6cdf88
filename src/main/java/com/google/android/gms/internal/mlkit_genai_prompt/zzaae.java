/*
 * Four constants declared in the order CREATE, INFERENCE, COUNT_TOKENS, CLOSE, so their ordinals
 * run from 0 to 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public enum zzaae
{
    CREATE,
    INFERENCE,
    COUNT_TOKENS,
    CLOSE;
}
