/*
 * Singleton ObjectEncoder; loading the class hands the result of m(zzrp.class, new zzrk(1)) to
 * m_4, and encode never completes normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamz implements ObjectEncoder {
    public static final zzamz zza = new zzamz();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // The value handed to m is thrown, so no output is ever written to target.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
