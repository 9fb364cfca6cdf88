package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The library the prompt client's telemetry names: zzi is its name.
 */
public final class zzayd {
    public final String zzi;

    public zzayd(String libraryName) {
        this.zzi = libraryName;
    }
}
