/*
 * Empty abstract type that zzjt.zzc casts declaration list elements to.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzjo {
}
