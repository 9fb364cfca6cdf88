/*
 * A class initializer pairs field numbers 1 to 4 with the EncodedMessage class through nested
 * helper calls, and callers share one stateless instance. Each encode call throws the object made
 * from its value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class ProtoTagEncoderN implements ObjectEncoder {
    public static final ProtoTagEncoderN INSTANCE = new ProtoTagEncoderN();

    static {
        // Field descriptors for tags 1 to 4.
        Class<EncodedMessage> tag1Type = EncodedMessage.class;
        Class<EncodedMessage> tag2Type = EncodedMessage.class;
        Class<EncodedMessage> tag3Type = EncodedMessage.class;
        // Evaluated innermost first: tag1Type and FieldTag(1), number 2, tag2Type, number 3,
        // tag3Type, number 4, then EncodedMessage.class, and m_4 last.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(EncodedMessage.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag3Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag2Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag1Type, new FieldTag(1)), 2)), 3)), 4)));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
