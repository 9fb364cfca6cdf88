/*
 * ObjectEncoder whose encode throws the shared helper's result for its argument instead of adding
 * fields to the context. Its only stored state is the shared instance zza, and the static block
 * runs once, when the class loads.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalr implements ObjectEncoder {
    public static final zzalr zza = new zzalr();

    static {
        // Field tag setup through the shared outlined helpers
        Class<zzrp> tagClass1 = zzrp.class;
        Class<zzrp> tagClass2 = zzrp.class;
        Class<zzrp> tagClass3 = zzrp.class;
        Class<zzrp> tagClass4 = zzrp.class;
        Class<zzrp> tagClass5 = zzrp.class;
        Class<zzrp> tagClass6 = zzrp.class;
        // Counting check: the six locals plus the outer literal give seven uses of zzrp.class,
        // which matches the integers 1 through 7. zzrk(1) is innermost, and 7 is applied just
        // inside the outermost call.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass6,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass5,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tagClass1, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)), 7)));
    }

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
