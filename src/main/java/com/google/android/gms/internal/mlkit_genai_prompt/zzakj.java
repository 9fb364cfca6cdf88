/*
 * Holds one ObjectEncoder; its initializer nests nine m calls over zzrp.class, zzrk(1) and the
 * integers 2 through 5, feeding m_4 at the end.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakj implements ObjectEncoder {
    public static final zzakj zza = new zzakj();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        Class<zzrp> fourthType = zzrp.class;
        // Inside out: firstType with zzrk(1), 2, secondType, 3, thirdType, 4, fourthType, 5, and
        // zzrp.class outermost; every class argument is zzrp.class.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fourthType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode has no normal return path.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
