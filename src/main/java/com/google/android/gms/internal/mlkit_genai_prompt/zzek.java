package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * The kind of a request; the client sends only the default one.
 */
public final class zzek {
    /** The default kind. */
    public static final zzek zza = new zzek();

    private zzek() {
    }

    @Override
    public String toString() {
        return "RequestKind{default}";
    }
}
