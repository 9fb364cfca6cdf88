package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Tells the download listener of a callback that the download is done.
 */
public final class zzew implements Runnable {
    public final int $r8$classId;
    public final zzhe zza;

    public zzew(int classId, zzhe callback) {
        this.$r8$classId = classId;
        this.zza = callback;
    }

    @Override
    public final void run() {
        this.zza.zzb.zzd();
    }
}
