/*
 * Runnable that delivers a nanosecond timestamp to the zzb listener held by a zzhe, choosing the
 * listener method from the class id.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzha implements Runnable {
    public final int $r8$classId;
    public final zzhe zza;
    public final long zzb;

    public zzha(zzhe callback, long timeNanos, int classId) {
        this.$r8$classId = classId;
        this.zza = callback;
        this.zzb = timeNanos;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Id 0 calls the listener's zzc; every other id, such as the 1 used by zzhe.zzb, calls
        // zza.
        switch (this.$r8$classId) {
            case 0:
                this.zza.zzb.zzc(this.zzb);
                return;
            default:
                this.zza.zzb.zza(this.zzb);
                return;
        }
    }
}
