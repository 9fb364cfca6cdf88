/*
 * Singleton ObjectEncoder whose class load passes m_4 a value nested four levels deep, and whose
 * encode always ends in an exception.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzanh implements ObjectEncoder {
    public static final zzanh zza = new zzanh();

    static {
        // All three locals hold zzrp.class, so each level pairs with the same class.
        Class<zzrp> levelOneType = zzrp.class;
        Class<zzrp> levelTwoType = zzrp.class;
        Class<zzrp> levelThreeType = zzrp.class;
        // Innermost first: m(levelOneType, zzrk(1)), m(...,2), m(levelTwoType, ...), m(...,3),
        // m(levelThreeType, ...), m(...,4), m(zzrp.class, ...), then m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelThreeType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelTwoType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelOneType, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Always throws what m(value) returns.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
