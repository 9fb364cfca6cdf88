/*
 * ObjectEncoder whose encode throws the shared helper's result for the object it receives. The
 * static block runs once when the class loads and nests helper calls over zzrp.class with the
 * integers 1 to 4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalz implements ObjectEncoder {
    public static final zzalz zza = new zzalz();

    static {
        // Field tag setup through the shared outlined helpers
        Class<zzrp> tagClass1 = zzrp.class;
        Class<zzrp> tagClass2 = zzrp.class;
        Class<zzrp> tagClass3 = zzrp.class;
        // Three locals plus the outer literal make four uses of zzrp.class, paired with 1 from
        // zzrk innermost and then 2, 3 and 4 outward.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass1, new zzrk(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
