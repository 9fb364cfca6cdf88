/*
 * Runs a short helper chain once, at class initialization, that pairs field numbers 1 and 2 with
 * the EncodedMessage class, and shares a single instance. encode throws what the helper returns
 * for value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class ProtoTagEncoderQ implements ObjectEncoder {
    public static final ProtoTagEncoderQ INSTANCE = new ProtoTagEncoderQ();

    static {
        // Field descriptors for tags 1 and 2.
        Class<EncodedMessage> tag1Type = EncodedMessage.class;
        // Order from inside out: tag1Type with FieldTag(1), then 2, then the literal
        // EncodedMessage.class, then m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(EncodedMessage.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag1Type, new FieldTag(1)), 2)));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
