/*
 * Exposes one shared ObjectEncoder instance, zza; class setup passes zzrp.class, a new zzrk(1) and
 * the number 2 through nested helper calls, and encode throws an object that a helper builds from
 * the value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzanv implements ObjectEncoder {
    /**
     * Built before the static block runs, since static initializers execute in textual order.
     */
    public static final zzanv zza = new zzanv();

    static {
        Class<zzrp> c = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(c, new zzrk(1)), 2)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
