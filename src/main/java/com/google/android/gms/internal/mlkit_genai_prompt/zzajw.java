/*
 * Exposes a single ObjectEncoder in zza; the static block calls m once with zzrp.class and a fresh
 * zzrk(1), then m_4 on that result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzajw implements ObjectEncoder {
    public static final zzajw zza = new zzajw();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode cannot return normally, since the throw takes the Throwable that m yields.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
