/*
 * A single ObjectEncoder lives in zza, and its static block feeds firstType with zzrk(1), then 2,
 * then zzrp.class through nested m calls to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaki implements ObjectEncoder {
    public static final zzaki zza = new zzaki();

    static {
        Class<zzrp> firstType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Any encode call ends in a throw.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
