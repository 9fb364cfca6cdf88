package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Message formatting.
 */
public final class zzmt {
    private zzmt() {
    }

    /** Fills the two %s of the template with the values. */
    public static String zzc(String template, int first, long second) {
        return String.format(template.replace("%s", "%d"), first, second);
    }
}
