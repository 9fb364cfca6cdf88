/*
 * Exposes one shared ObjectEncoder; loading the class evaluates nested m calls over zzrp.class,
 * starting from new zzrk(1) and adding the integers 2, 3 and 4 in ascending order, before m_4 gets
 * the result. Its encode method never writes anything.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class FourTagSchemaEncoderA implements ObjectEncoder {
    public static final FourTagSchemaEncoderA INSTANCE = new FourTagSchemaEncoderA();

    static {
        // Evaluated for its side effects only; the result is discarded.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Never returns normally: the thrown object comes from m(value), or m's own exception
        // escapes first.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
