package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A part of a telemetry record the prompt client leaves unset.
 */
public final class zzaqg {
    private zzaqg() {
    }
}
