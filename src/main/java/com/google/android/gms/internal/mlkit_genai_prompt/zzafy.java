/*
 * One shared encoder whose encode cannot complete normally. Its class initializer applies nested
 * helper calls over zzrp.class three times with the counters 1 to 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzafy implements ObjectEncoder {
    public static final zzafy zza = new zzafy();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // The helper result is thrown directly, so every call ends in an exception.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // The innermost call runs first. The order is zzrk(1), fieldType1, 2, fieldType2, 3 and
        // then zzrp.class.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)));
    }
}
