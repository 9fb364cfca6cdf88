/*
 * Declares an ObjectEncoder whose encode never returns normally: it throws the result of the
 * shared helper applied to the object it is given. Its static block runs once, when the class
 * loads, and nests helper calls over zzrp.class with the integers 1 through 8.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalo implements ObjectEncoder {
    /**
     * Shared instance, created before the static block below runs, because static initializers
     * execute in textual order.
     */
    public static final zzalo zza = new zzalo();

    static {
        // Field tag setup through the shared outlined helpers
        Class<zzrp> tagClass1 = zzrp.class;
        Class<zzrp> tagClass2 = zzrp.class;
        Class<zzrp> tagClass3 = zzrp.class;
        Class<zzrp> tagClass4 = zzrp.class;
        Class<zzrp> tagClass5 = zzrp.class;
        Class<zzrp> tagClass6 = zzrp.class;
        Class<zzrp> tagClass7 = zzrp.class;
        // zzrk(1) sits innermost and each enclosing pair of calls supplies the next integer, 2 up
        // to 8, with the bare literal at the outermost call. Extending the sequence takes one more
        // local and one more nested pair.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass7,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass6,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass5,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass1, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)), 7)), 8)));
    }

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
