/*
 * A shared encoder whose encode always throws. Class initialization makes a single helper call
 * that pairs zzrp.class with a zzrk built from 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzagc implements ObjectEncoder {
    public static final zzagc zza = new zzagc();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // Every call throws, so nothing is ever returned.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // This is the shortest chain: one pairing and no further counters before m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }
}
