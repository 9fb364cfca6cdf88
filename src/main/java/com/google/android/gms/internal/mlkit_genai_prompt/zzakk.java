/*
 * Provides a shared ObjectEncoder in zza; class initialization runs nine nested m calls built from
 * zzrk(1), four zzrp.class locals, the ints 2 to 5 and a final zzrp.class, then m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzakk implements ObjectEncoder {
    public static final zzakk zza = new zzakk();

    static {
        Class<zzrp> firstType = zzrp.class;
        Class<zzrp> secondType = zzrp.class;
        Class<zzrp> thirdType = zzrp.class;
        Class<zzrp> fourthType = zzrp.class;
        // firstType pairs with zzrk(1), and each later local precedes its int in evaluation order:
        // 2, secondType, 3, thirdType, 4, fourthType, 5.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fourthType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(thirdType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(secondType,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(firstType, new zzrk(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Throws what m returns for value.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
