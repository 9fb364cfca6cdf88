/*
 * Same two-step setup, zzrk(1) followed by 2 over zzrp.class, run once when the class loads.
 * encode does not add fields; it throws the helper's result for its argument.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalu implements ObjectEncoder {
    public static final zzalu zza = new zzalu();

    static {
        // Field tag setup through the shared outlined helpers
        Class<zzrp> tagClass1 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass1, new zzrk(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
