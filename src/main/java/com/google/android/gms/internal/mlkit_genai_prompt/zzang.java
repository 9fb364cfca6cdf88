/*
 * Singleton ObjectEncoder; class loading passes m(zzrp.class, new zzrk(1)) to m_4, and encode
 * never returns normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzang implements ObjectEncoder {
    public static final zzang zza = new zzang();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Throws the result of m(value), so callers always see an exception.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
