/*
 * Holds one generation mode, cast from the zzb slot of a zzzo holder.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzauf {
    public final zzaue zza;

    public zzauf(zzzo holder) {
        zza = (zzaue) holder.zzb;
    }
}
