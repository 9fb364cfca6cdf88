/*
 * A single encoder instance whose encode throws unconditionally. The static initializer builds a
 * nested chain that takes zzrp.class four times and the counters 1 to 4, with 1 going to the zzrk
 * constructor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaft implements ObjectEncoder {
    /**
     * This is assigned first, because field initializers and static blocks run in the order they
     * appear.
     */
    public static final zzaft zza = new zzaft();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // Any value and context lead to this throw, so the method never completes normally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // Each fieldType local holds zzrp.class. Traced order: zzrk(1), fieldType1, 2, fieldType2,
        // 3, fieldType3, 4, zzrp.class, then m_4.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)));
    }
}
