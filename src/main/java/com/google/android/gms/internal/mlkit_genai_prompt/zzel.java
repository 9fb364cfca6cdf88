package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Hears how the download of a feature goes: started with its size, the bytes so far, failed, or
 * done. Each event is ignored unless the listener handles it.
 */
public interface zzel {
    default void zza(long bytesToDownload) {
    }

    default void zzb(zzeb error) {
    }

    default void zzc(long bytesDownloaded) {
    }

    default void zzd() {
    }
}
