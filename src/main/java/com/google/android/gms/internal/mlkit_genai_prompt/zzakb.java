/*
 * One ObjectEncoder is kept in zza, and class initialization nests three m calls ending in m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakb implements ObjectEncoder {
    public static final zzakb zza = new zzakb();

    static {
        Class<zzrp> firstType = zzrp.class;
        // Innermost first: firstType and zzrk(1), then the int 2, then zzrp.class on the outside.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Throws the m result for value, so callers never get a normal return.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
