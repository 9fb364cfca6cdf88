/*
 * Registers as an ObjectEncoder whose encode always throws. Its static initializer runs a
 * two-level nested helper chain over zzrp.class and zzrk numbers, and stores nothing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamt implements ObjectEncoder {
    public static final zzamt zza = new zzamt();

    static {
        // From the inside out: zzrk(1) becomes a property map, that map is combined with 2, and
        // the result is wrapped with zzrp.class once more before reaching m_4.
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
