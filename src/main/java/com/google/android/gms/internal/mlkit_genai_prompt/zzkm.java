package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzkm {

    public static final double zza = Math.log(1.02);

    // Rounds to the nearest step of a geometric scale growing by 2% per step.
    public static long zza(long value) {
        if (value <= 0) {
            return 0;
        } else {
            return Math.round(
                    Math.pow(1.02, Math.round(Math.log(value + 10.0) / zza + -113.0)
                            + 113.0)
                            + -10.0);
        }
    }
}
