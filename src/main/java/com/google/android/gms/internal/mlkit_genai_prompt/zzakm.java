/*
 * Keeps a single ObjectEncoder in zza; class loading nests three m calls, zzrk(1), 2, zzrp.class,
 * and passes the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakm implements ObjectEncoder {
    public static final zzakm zza = new zzakm();

    static {
        Class<zzrp> firstType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Throws for every input value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
