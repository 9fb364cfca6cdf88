/*
 * Holds no fields or methods; only a subclass can be created.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzare {}
