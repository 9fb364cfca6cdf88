/*
 * One shared ObjectEncoder; its initializer chains five m calls from zzrk(1) outward through 2 and
 * 3 to zzrp.class before m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakn implements ObjectEncoder {
    public static final zzakn zza = new zzakn();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        // Both locals are zzrp.class: firstType pairs with zzrk(1) and secondType sits between 2
        // and 3.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Any encode call throws the Throwable m yields.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
