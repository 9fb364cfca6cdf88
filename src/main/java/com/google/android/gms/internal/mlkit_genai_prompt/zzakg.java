/*
 * Shares one ObjectEncoder; class setup nests nine m calls over zzrp.class, zzrk(1) and the
 * integers 2, 4, 5 and 6, then passes the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakg implements ObjectEncoder {
    public static final zzakg zza = new zzakg();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        Class<zzrp> fourthType = zzrp.class;
        // The ints here skip 3: inside out the order is firstType with zzrk(1), 2, secondType, 4,
        // thirdType, 5, fourthType, 6, then zzrp.class.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fourthType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 4)), 5)), 6)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode cannot complete normally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
