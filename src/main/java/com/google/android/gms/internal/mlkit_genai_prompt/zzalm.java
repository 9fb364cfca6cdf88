/*
 * Holds one shared ObjectEncoder whose encode throws for any object; class loading runs a
 * five-call helper chain over zzrp.class with zzrk(1), 2 and 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzalm implements ObjectEncoder {
    /**
     * Set before the static block, because it is declared first in the class body.
     */
    public final static zzalm zza = new zzalm();

    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // Both locals are zzrp.class, so each class-pairing step gets the same class.
        Class<zzrp> messageClass = zzrp.class;
        Class<zzrp> messageClass1 = zzrp.class;
        // Order: zzrp.class with zzrk(1), then 2, class, 3, the outer zzrp.class, then m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass, new zzrk(1)), 2)), 3)));
    }
}
