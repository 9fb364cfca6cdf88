/*
 * Registers as an ObjectEncoder whose encode always throws. Its static initializer runs a
 * three-level nested helper chain and stores nothing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamu implements ObjectEncoder {
    public static final zzamu zza = new zzamu();

    static {
        // Both local class variables hold zzrp.class; firstTagType feeds the innermost level and
        // secondTagType the middle one.
        Class<zzrp> firstTagType = zzrp.class;
        Class<zzrp> secondTagType = zzrp.class;
        // From the inside out: zzrk(1) is mapped with firstTagType and combined with 2, that
        // result is mapped with secondTagType and combined with 3, and a final zzrp.class wrap
        // precedes m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondTagType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstTagType, new zzrk(1)), 2)), 3)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
