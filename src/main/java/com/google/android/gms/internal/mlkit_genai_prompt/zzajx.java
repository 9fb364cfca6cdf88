/*
 * Offers one ObjectEncoder via zza; class loading pairs firstType with new zzrk(1), applies 2,
 * then zzrp.class, and passes the outcome to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajx implements ObjectEncoder {
    public static final zzajx zza = new zzajx();

    static {
        Class<zzrp> firstType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Any call to encode ends in the Throwable that m returns for value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
