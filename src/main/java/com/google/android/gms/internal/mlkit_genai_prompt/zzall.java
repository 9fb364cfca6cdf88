/*
 * Holds one shared ObjectEncoder whose encode throws for any object, and makes a single helper
 * call on zzrp.class when the class loads.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzall implements ObjectEncoder {
    public final static zzall zza = new zzall();

    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // zzrp.class goes in with zzrk(1), and m_4 consumes the result; no field keeps it.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }
}
