/*
 * Supplies a shared ObjectEncoder. Its static setup takes zzrk(1) through m with zzrp.class, m
 * with 2, and m with zzrp.class again, then calls m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajq implements ObjectEncoder {
    public static final zzajq zza = new zzajq();

    static {
        // Outlined setup chain; its result is discarded.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Always throws what m builds from value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
