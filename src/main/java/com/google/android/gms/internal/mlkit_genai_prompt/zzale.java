/*
 * Holds one shared ObjectEncoder whose encode throws for any object; loading the class runs a
 * nine-call helper chain over zzrp.class with zzrk(1) and the numbers 2 to 5.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzale implements ObjectEncoder {
    /**
     * Declared above the static block, so zza is assigned before the chain runs.
     */
    public final static zzale zza = new zzale();

    /**
     * Only object reaches the helper; the encoder argument is never read.
     */
    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // Each of the four locals holds zzrp.class, so every class-pairing step gets the same
        // class.
        Class<zzrp> encodedMessageClass = zzrp.class;
        Class<zzrp> encodedMessageClass1 = zzrp.class;
        Class<zzrp> encodedMessageClass2 = zzrp.class;
        Class<zzrp> encodedMessageClass3 = zzrp.class;
        // Trace: zzrp.class with zzrk(1), then 2, class, 3, class, 4, class, 5, then the outer
        // zzrp.class, and m_4 last.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(encodedMessageClass, new zzrk(1)), 2)), 3)), 4)), 5)));
    }
}
