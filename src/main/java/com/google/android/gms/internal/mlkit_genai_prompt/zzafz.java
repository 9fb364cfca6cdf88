/*
 * A single shared encoder instance whose encode always throws. Loading the class evaluates a
 * nested chain that passes zzrp.class five times, alternating with the counters 1 to 5, and gives
 * the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzafz implements ObjectEncoder {
    /**
     * This field is assigned before the static block, since static initializers execute in textual
     * order. A failure in the chain makes class initialization fail.
     */
    public static final zzafz zza = new zzafz();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // No argument combination lets this method return. It always throws the helper's result.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // All four locals hold zzrp.class. Traced order: zzrk(1), fieldType1, 2, fieldType2, 3,
        // fieldType3, 4, fieldType4, 5, zzrp.class.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Class<zzrp> fieldType4 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)), 5)));
    }
}
