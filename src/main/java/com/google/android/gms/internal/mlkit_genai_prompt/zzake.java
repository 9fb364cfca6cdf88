/*
 * Shared ObjectEncoder whose initializer runs three nested m calls, with zzrk(1), 2 and
 * zzrp.class, then m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzake implements ObjectEncoder {
    public static final zzake zza = new zzake();

    static {
        // Holds zzrp.class so the innermost call and the outer one use the same class.
        Class<zzrp> firstType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Always throws, whatever value is passed.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
