/*
 * Shares one ObjectEncoder through zza; loading the class runs a seven-call m chain built from
 * zzrp.class, zzrk(1) and the integers 2, 3 and 4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajv implements ObjectEncoder {
    public static final zzajv zza = new zzajv();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        // Class-typed and int arguments alternate around the innermost call, so the order is
        // firstType, 2, secondType, 3, thirdType, 4, then zzrp.class before m_4 runs.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode ends by throwing what m builds from value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
