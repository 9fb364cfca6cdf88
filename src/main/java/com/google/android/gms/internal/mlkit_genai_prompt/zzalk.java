/*
 * Holds one shared ObjectEncoder whose encode throws for any object; loading the class runs a
 * five-call helper chain over zzrp.class with zzrk(1), 2 and 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalk implements ObjectEncoder {
    /**
     * Declared ahead of the static block, so it is set before the chain runs.
     */
    public final static zzalk zza = new zzalk();

    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // Both locals hold zzrp.class, the same value as the outer literal.
        Class<zzrp> encodedMessageClass = zzrp.class;
        Class<zzrp> encodedMessageClass1 = zzrp.class;
        // Innermost first: class with zzrk(1), result with 2, class, result with 3, then the outer
        // zzrp.class; m_4 takes the last value.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass, new zzrk(1)), 2)), 3)));
    }
}
