/*
 * Singleton ObjectEncoder; loading it passes m(zzrp.class, new zzrk(1)) to m_4, and encode always
 * ends by throwing an exception.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzanj implements ObjectEncoder {
    public static final zzanj zza = new zzanj();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // m(value) is thrown unconditionally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
