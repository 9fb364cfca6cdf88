/*
 * Holds one shared ObjectEncoder whose class setup runs a nested chain over zzrp.class, new
 * zzrk(1) and the integers 2 to 4, and whose encode only throws.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajt implements ObjectEncoder {
    /**
     * Static initializers run in textual order, so zza is assigned before the static block below
     * runs; if that block throws, class initialization fails.
     */
    public static final zzajt zza = new zzajt();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        // Arguments evaluate inside out: firstType with zzrk(1), then 2, secondType, 3, thirdType,
        // 4, then zzrp.class, and m_4 gets the final result.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
