package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;

/**
 * Proxy of the ILLMService of one feature: 4 gives its version, 6 runs a generate request, 8
 * asks for its metadata.
 */
public final class zzbj extends com.google.android.gms.internal.common.zza {
    public zzbj(IBinder remote, String descriptor, int classId) {
        super(remote, descriptor, classId);
    }
}
