/*
 * Holds one shared ObjectEncoder whose encode throws for any object; loading the class runs a
 * nine-call helper chain over zzrp.class with zzrk(1) and the numbers 2 to 5.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakx implements ObjectEncoder {
    /**
     * Set before the static block executes, since field initializers and static blocks run in
     * textual order.
     */
    public final static zzakx zza = new zzakx();

    /**
     * Only object reaches the helper; the encoder argument is never read.
     */
    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // All four locals hold zzrp.class, so each class-pairing step receives the same class.
        Class<zzrp> messageClass = zzrp.class;
        Class<zzrp> messageClass1 = zzrp.class;
        Class<zzrp> messageClass2 = zzrp.class;
        Class<zzrp> messageClass3 = zzrp.class;
        // Innermost first: class with zzrk(1), then 2, class, 3, class, 4, class, 5, then the
        // outer zzrp.class, and m_4 last.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass, new zzrk(1)), 2)), 3)), 4)), 5)));
    }
}
