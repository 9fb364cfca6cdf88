/*
 * Singleton ObjectEncoder; the static block hands m_4 the result of m(zzrp.class, new zzrk(1)),
 * and encode never completes normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzani implements ObjectEncoder {
    public static final zzani zza = new zzani();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Throws the result of m(value); nothing is written.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
