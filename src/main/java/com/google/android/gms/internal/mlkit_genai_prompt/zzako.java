/*
 * Holds one ObjectEncoder whose static setup runs seven nested m calls, starting from firstType
 * and zzrk(1) and adding 2, 3 and 4, then m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzako implements ObjectEncoder {
    public static final zzako zza = new zzako();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        // Because arguments evaluate innermost first, zzrp.class on the outside is applied last,
        // after thirdType and 4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode always ends in a throw.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
