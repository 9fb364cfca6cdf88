/*
 * Runs once, when the class loads, a nested chain of helper calls that pairs field numbers 1 to 6
 * with the EncodedMessage class. Callers share one stateless instance. encode writes nothing and
 * throws the object Cover$$ExternalSyntheticOutline0.m builds from the value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class ProtoTagEncoderA implements ObjectEncoder {
    /**
     * There are no instance fields, so this single object can serve every caller.
     */
    public static final ProtoTagEncoderA INSTANCE = new ProtoTagEncoderA();

    static {
        // Field descriptors for tags 1 to 6.
        Class<EncodedMessage> tag1Type = EncodedMessage.class;
        Class<EncodedMessage> tag2Type = EncodedMessage.class;
        Class<EncodedMessage> tag3Type = EncodedMessage.class;
        Class<EncodedMessage> tag4Type = EncodedMessage.class;
        Class<EncodedMessage> tag5Type = EncodedMessage.class;
        // The calls nest from the inside out: tag1Type with FieldTag(1), then 2, then tag2Type,
        // then 3, and so on up to 6. The last class argument is the literal EncodedMessage.class,
        // so all six class arguments are the same class. Nothing from the chain is kept in a
        // field.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(EncodedMessage.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag5Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag4Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag3Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag2Type,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(tag1Type, new FieldTag(1)), 2)), 3)), 4)), 5)),
                6)));
    }

    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
