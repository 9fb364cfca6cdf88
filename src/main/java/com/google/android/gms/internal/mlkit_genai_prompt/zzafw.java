/*
 * A shared encoder instance whose encode throws on every call. Loading the class runs a helper
 * chain that uses zzrp.class three times with the counters 1 to 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzafw implements ObjectEncoder {
    public static final zzafw zza = new zzafw();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // Every call throws, so callers never get a return from this method.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // Both locals refer to zzrp.class. The order is zzrk(1), fieldType1, 2, fieldType2, 3,
        // zzrp.class, and m_4 takes the final result.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)));
    }
}
