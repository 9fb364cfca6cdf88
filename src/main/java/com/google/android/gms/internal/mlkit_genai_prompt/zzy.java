package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.List;

/**
 * Details to attach to a service error.
 */
public final class zzy {
    public final List<zzea> zza;

    public zzy(List<zzea> details) {
        this.zza = details;
    }
}
