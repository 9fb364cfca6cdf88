/*
 * ObjectEncoder with the longest helper chain in this group: when the class loads, the integers 1
 * through 12 pass through nested helper calls. encode does not write to the context; it throws
 * whatever the helper builds from the object passed in, so a caller gets that exception on every
 * call.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzals implements ObjectEncoder {
    public static final zzals zza = new zzals();

    static {
        // Field tag setup through the shared outlined helpers
        Class<zzrp> tagClass1 = zzrp.class;
        // The locals tagClass1 through tagClass11 all hold the same zzrp.class literal; they
        // differ only in how deep in the chain they are passed.
        Class<zzrp> tagClass2 = zzrp.class;
        Class<zzrp> tagClass3 = zzrp.class;
        Class<zzrp> tagClass4 = zzrp.class;
        Class<zzrp> tagClass5 = zzrp.class;
        Class<zzrp> tagClass6 = zzrp.class;
        Class<zzrp> tagClass7 = zzrp.class;
        Class<zzrp> tagClass8 = zzrp.class;
        Class<zzrp> tagClass9 = zzrp.class;
        Class<zzrp> tagClass10 = zzrp.class;
        Class<zzrp> tagClass11 = zzrp.class;
        // Reading inside out: tagClass1 pairs with zzrk(1) and the result takes 2, then tagClass2
        // wraps that and it takes 3, and so on until tagClass11 and 12, with the bare literal at
        // the outer call.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass11,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass10,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass9,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass8,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass7,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass6,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass5,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass1, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)), 7)), 8)), 9)), 10)), 11)), 12)));
    }

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
