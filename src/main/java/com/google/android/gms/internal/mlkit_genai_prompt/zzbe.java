package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;

/**
 * Proxy of an IInferenceStateCallback in another process.
 */
public final class zzbe extends com.google.android.gms.internal.common.zza implements zzbg {
    public zzbe(IBinder remote, String descriptor, int classId) {
        super(remote, descriptor, classId);
    }
}
