package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Runnable whose only state is the integer $r8$classId fixed at construction; run reads that id,
 * and the three private run variants have empty bodies.
 */
public final class zzfr implements Runnable {
    public final int $r8$classId;

    public zzfr(int classId) {
        this.$r8$classId = classId;
    }

    private final void run$com$google$android$gms$internal$mlkit_genai_prompt$zzfr() {
    }

    private final void run$com$google$android$gms$internal$mlkit_genai_prompt$zzfs() {
    }

    private final void run$com$google$android$gms$internal$mlkit_genai_prompt$zzqt() {
    }

    @Override
    public final void run() {
        int i = this.$r8$classId;
    }
}
