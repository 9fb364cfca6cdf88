/*
 * Registers as an ObjectEncoder whose encode always throws. Its static initializer runs a
 * six-level nested helper chain and stores nothing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamw implements ObjectEncoder {
    public static final zzamw zza = new zzamw();

    static {
        // All five locals hold zzrp.class. They are consumed from the inside out, first through
        // fifth, one per nesting level.
        Class<zzrp> firstTagType = zzrp.class;
        Class<zzrp> secondTagType = zzrp.class;
        Class<zzrp> thirdTagType = zzrp.class;
        Class<zzrp> fourthTagType = zzrp.class;
        Class<zzrp> fifthTagType = zzrp.class;
        // The chain starts with zzrk(1) mapped with firstTagType and combined with 2. Each
        // following level maps the previous result with the next local and combines it with the
        // next integer, up to fifthTagType with 6. The outermost zzrp.class wrap then goes to m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fifthTagType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fourthTagType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdTagType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondTagType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstTagType, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
