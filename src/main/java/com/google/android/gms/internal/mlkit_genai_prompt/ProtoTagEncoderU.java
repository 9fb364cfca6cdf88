/*
 * When the class loads, a helper chain pairs field numbers 1 to 3 with the EncodedMessage class,
 * and one shared instance is exposed. encode writes nothing and throws the object built from
 * value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class ProtoTagEncoderU implements ObjectEncoder {
    public static final ProtoTagEncoderU INSTANCE = new ProtoTagEncoderU();

    static {
        // Field descriptors for tags 1 to 3.
        Class<EncodedMessage> tag1Type = EncodedMessage.class;
        Class<EncodedMessage> tag2Type = EncodedMessage.class;
        // From the inside out: tag1Type with FieldTag(1), then 2, then tag2Type, then 3, then the
        // literal EncodedMessage.class before m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(EncodedMessage.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag2Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag1Type, new FieldTag(1)), 2)), 3)));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
