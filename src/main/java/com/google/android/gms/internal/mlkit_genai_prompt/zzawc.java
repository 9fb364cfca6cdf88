/*
 * Empty abstract class that declares no fields, methods or constructors of its own.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzawc {
}
