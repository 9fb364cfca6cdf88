/*
 * Singleton ObjectEncoder whose class load hands m_4 a value nested four levels deep, and whose
 * encode never returns normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzano implements ObjectEncoder {
    public static final zzano zza = new zzano();

    static {
        // All three locals hold zzrp.class, so every level pairs with one class.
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
        // Always throws the result of m(value).
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
