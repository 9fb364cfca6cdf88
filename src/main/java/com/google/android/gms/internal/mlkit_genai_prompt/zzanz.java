/*
 * Exposes one shared ObjectEncoder instance, zza; class setup passes zzrp.class, a new zzrk(1) and
 * the number 2 through nested helper calls, and encode throws an object built from the value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzanz implements ObjectEncoder {
    public static final zzanz zza = new zzanz();

    static {
        Class<zzrp> c = zzrp.class;
        // Runs once, when the class is initialized, after zza has already been assigned.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(c, new zzrk(1)), 2)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
