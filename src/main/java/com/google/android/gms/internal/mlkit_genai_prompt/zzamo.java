/*
 * Registers as an ObjectEncoder whose encode always throws. At class initialization it builds a
 * property map from a zzrk numbered 1 and passes it to m_4, storing no result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamo implements ObjectEncoder {
    public static final zzamo zza = new zzamo();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
