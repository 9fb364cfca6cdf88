/*
 * Holds a shared ObjectEncoder instance; loading the class makes one m call with zzrp.class and
 * new zzrk(1), whose result goes to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaka implements ObjectEncoder {
    public static final zzaka zza = new zzaka();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Every encode call throws.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
