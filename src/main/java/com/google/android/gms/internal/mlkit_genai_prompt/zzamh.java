/*
 * Registers as an ObjectEncoder, but encode never writes any fields; it throws an exception built
 * from the passed value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzamh implements ObjectEncoder {
    public static final zzamh zza = new zzamh();

    static {
        // Runs once when the class initializes. It builds a property map from a zzrk numbered 1
        // and passes it to m_4; no field of this class keeps the result.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    // Encoding is not supported for this type; always throws.
    @Override
    public final void encode(Object value, Object encoderContext) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
