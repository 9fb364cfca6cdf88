package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

/**
 * Singleton ObjectEncoder; class loading hands m_4 a value nested two levels deep, and encode
 * never returns normally.
 */
public final class zzans implements ObjectEncoder {
    public static final zzans zza = new zzans();

    static {
        // Holds zzrp.class, matching the outer pairing.
        Class<zzrp> levelOneType = zzrp.class;
        // Evaluation: m(levelOneType, zzrk(1)), then m(that, 2), then m(zzrp.class, that), then
        // m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(levelOneType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // Always throws the result of m(value).
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
