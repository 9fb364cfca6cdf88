/*
 * Singleton ObjectEncoder; loading the class passes m_4 a value nested three levels deep, and
 * encode never completes normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzane implements ObjectEncoder {
    public static final zzane zza = new zzane();

    static {
        // Both locals are zzrp.class.
        Class<zzrp> levelOneType = zzrp.class;
        Class<zzrp> levelTwoType = zzrp.class;
        // Builds from the inside out: m(levelOneType, zzrk(1)), m(...,2), m(levelTwoType, ...),
        // m(...,3), m(zzrp.class, ...), then m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelTwoType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelOneType, new zzrk(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Throws whatever m(value) returns.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
