/*
 * A shared encoder instance whose encode always throws. Class initialization pairs zzrp.class once
 * with a zzrk built from 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzagg implements ObjectEncoder {
    public static final zzagg zza = new zzagg();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // No call completes normally; the helper's Throwable is raised.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // This is a single-step chain: m runs first, and m_4 receives its result.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }
}
