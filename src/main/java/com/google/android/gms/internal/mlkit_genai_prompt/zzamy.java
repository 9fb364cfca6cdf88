/*
 * Singleton ObjectEncoder; loading the class passes one value built from zzrp.class and zzrk(1) to
 * m_4, and encode never returns normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamy implements ObjectEncoder {
    public static final zzamy zza = new zzamy();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Whatever m(value) yields is thrown, so callers always get an exception.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
