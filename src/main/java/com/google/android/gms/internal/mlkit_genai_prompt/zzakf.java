/*
 * One ObjectEncoder instance in zza; the static block makes a single m call on zzrp.class and new
 * zzrk(1), then m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakf implements ObjectEncoder {
    public static final zzakf zza = new zzakf();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode ends by throwing m's result for value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
