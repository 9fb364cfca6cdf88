/*
 * Pairs field numbers 1 to 5 with the EncodedMessage class through a nested helper chain that runs
 * once when the class loads, and exposes one shared stateless instance. encode produces no output;
 * it always throws the object the helper builds from value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class ProtoTagEncoderR implements ObjectEncoder {
    public static final ProtoTagEncoderR INSTANCE = new ProtoTagEncoderR();

    static {
        // Field descriptors for tags 1 to 5.
        Class<EncodedMessage> tag1Type = EncodedMessage.class;
        Class<EncodedMessage> tag2Type = EncodedMessage.class;
        Class<EncodedMessage> tag3Type = EncodedMessage.class;
        Class<EncodedMessage> tag4Type = EncodedMessage.class;
        // Inside out: tag1Type with FieldTag(1), then 2, then tag2Type, then 3, then tag3Type,
        // then 4, then tag4Type, then 5. The last class argument is the literal
        // EncodedMessage.class, so all five are the same class.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(EncodedMessage.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag4Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag3Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag2Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag1Type, new FieldTag(1)), 2)), 3)), 4)), 5)));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
