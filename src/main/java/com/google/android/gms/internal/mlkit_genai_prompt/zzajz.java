/*
 * Gives one shared ObjectEncoder; its static setup walks eleven nested m calls over zzrp.class,
 * zzrk(1) and the integers 2 to 6, then hands the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajz implements ObjectEncoder {
    /**
     * Assigned before the static block runs, because static initializers run in textual order.
     */
    public static final zzajz zza = new zzajz();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        Class<zzrp> fourthType = zzrp.class;
        Class<zzrp> fifthType = zzrp.class;
        // Evaluation runs inside out: firstType with zzrk(1), 2, secondType, 3, thirdType, 4,
        // fourthType, 5, fifthType, 6, and zzrp.class last; all six class values are zzrp.class.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fifthType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fourthType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode throws the Throwable m makes from value and never returns.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
