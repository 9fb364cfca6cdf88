/*
 * Single ObjectEncoder instance; the class setup calls m once with zzrp.class and new zzrk(1) and
 * passes that to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakp implements ObjectEncoder {
    public static final zzakp zza = new zzakp();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode throws m's result and cannot return.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
