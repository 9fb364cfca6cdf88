/*
 * Exposes a shared ObjectEncoder; loading the class chains m three times, zzrk(1), then 2, then
 * zzrp.class, into m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakh implements ObjectEncoder {
    public static final zzakh zza = new zzakh();

    static {
        Class<zzrp> firstType = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode throws whatever Throwable m builds from value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
