/*
 * Holds one shared ObjectEncoder whose encode throws for any object; class loading runs a
 * five-call helper chain over zzrp.class that starts from zzrk(3) and then uses 4 and 5.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaln implements ObjectEncoder {
    /**
     * Declared before the static block, so zza is assigned when that block runs.
     */
    public final static zzaln zza = new zzaln();

    @Override
    public final void encode(Object object, Object encoder) {
        // Always throws an exception built from the given object.
        throw Cover$$ExternalSyntheticOutline0.m(object);
    }

    static {
        // Both locals hold zzrp.class, matching the outer literal.
        Class<zzrp> messageClass = zzrp.class;
        Class<zzrp> messageClass1 = zzrp.class;
        // Trace: zzrp.class with zzrk(3), result with 4, class, result with 5, then the outer
        // zzrp.class; m_4 receives the final value.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass1,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(messageClass, new zzrk(3)), 4)), 5)));
    }
}
