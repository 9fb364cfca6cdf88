/*
 * Registers as an ObjectEncoder whose encode always throws. The static initializer only runs a
 * nested chain of helper calls over zzrp.class and zzrk numbers, and stores nothing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamj implements ObjectEncoder {
    public static final zzamj zza = new zzamj();

    static {
        // Read the nesting from the inside out: the map built from zzrk(1) is passed on together
        // with 2, and that result is wrapped once more with zzrp.class before going to m_4.
        Class<zzrp> firstTagType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstTagType, new zzrk(1)), 2)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
