/*
 * Receiver for a call's outcome: either a zzhy result, or an int with a zzr error response.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public interface zzhg {
    void zza(zzhy coreResult);

    void zzc(int i, zzr errorResponse);
}
