/*
 * A single reusable encoder instance whose encode always throws. Its class initializer applies
 * helper calls over zzrp.class four times with ascending counters from 1 to 4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzagf implements ObjectEncoder {
    /**
     * This is assigned before the static block, because static initializers run in textual order.
     */
    public static final zzagf zza = new zzagf();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // The helper's result is thrown for every value, so callers always receive an exception.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // The three locals share zzrp.class. Evaluation runs zzrk(1), fieldType1, 2, fieldType2,
        // 3, fieldType3, 4, and zzrp.class before m_4.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)));
    }
}
