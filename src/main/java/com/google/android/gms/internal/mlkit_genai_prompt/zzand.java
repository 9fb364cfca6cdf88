/*
 * Singleton ObjectEncoder whose class load builds a value nested five levels deep for m_4, and
 * whose encode always ends in an exception.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzand implements ObjectEncoder {
    public static final zzand zza = new zzand();

    static {
        // All four locals hold zzrp.class, so every level pairs with the same class.
        Class<zzrp> levelOneType = zzrp.class;
        Class<zzrp> levelTwoType = zzrp.class;
        Class<zzrp> levelThreeType = zzrp.class;
        Class<zzrp> levelFourType = zzrp.class;
        // Innermost first: m(levelOneType, zzrk(1)), then m(...,2), m(levelTwoType, ...),
        // m(...,3), m(levelThreeType, ...), m(...,4), m(levelFourType, ...), m(...,5),
        // m(zzrp.class, ...), and m_4 last; numbers rise 1 to 5 outward.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelFourType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelThreeType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelTwoType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelOneType, new zzrk(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Always throws the result of m(value).
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
