/*
 * Holds one shared ObjectEncoder whose encode throws for any object; class loading runs an
 * eleven-call helper chain over zzrp.class with zzrk(1) and the numbers 2 to 6.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaky implements ObjectEncoder {
    /**
     * Declared ahead of the static block, so zza exists before the chain below runs.
     */
    public final static zzaky zza = new zzaky();

    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // Each of the five locals is zzrp.class, so every class-pairing step gets the same class.
        Class<zzrp> messageClass = zzrp.class;
        Class<zzrp> messageClass1 = zzrp.class;
        Class<zzrp> messageClass2 = zzrp.class;
        Class<zzrp> messageClass3 = zzrp.class;
        Class<zzrp> messageClass4 = zzrp.class;
        // Trace: zzrp.class with zzrk(1), then 2, class, 3, class, 4, class, 5, class, 6, then the
        // outer zzrp.class; m_4 takes the final value.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)));
    }
}
