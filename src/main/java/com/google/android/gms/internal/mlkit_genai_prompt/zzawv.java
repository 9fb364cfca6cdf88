/*
 * Listener with four callbacks; the default zzj drops its source argument and calls zzb with the
 * same two counts.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public interface zzawv {
    void zza();

    void zzb(int current, int total);

    void zzc();

    void zzd(zzauj metrics, Object request, Object result);

    default void zzj(Object source, int current, int total) {
        zzb(current, total);
    }
}
