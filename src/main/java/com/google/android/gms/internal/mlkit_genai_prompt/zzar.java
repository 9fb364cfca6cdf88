/*
 * Binder proxy that forwards its binder, string and int unchanged to common.zza and adds zzat.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;

public final class zzar extends com.google.android.gms.internal.common.zza implements zzat {
    public zzar(IBinder binder, String s, int i) {
        super(binder, s, i);
    }
}
