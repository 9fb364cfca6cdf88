package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Collects the elements of an unmodifiable list.
 */
public final class zzob extends zzny {
}
