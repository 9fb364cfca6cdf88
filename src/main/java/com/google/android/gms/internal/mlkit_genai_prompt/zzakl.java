/*
 * Shares one ObjectEncoder; the static block runs five m calls over firstType, secondType and
 * zzrp.class with zzrk(1), 2 and 3, then m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakl implements ObjectEncoder {
    public static final zzakl zza = new zzakl();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        // Order: firstType with zzrk(1), then 2, secondType, 3, and zzrp.class last.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
