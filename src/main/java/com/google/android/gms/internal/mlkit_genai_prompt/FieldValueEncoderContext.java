/*
 * Adapts Firebase's ValueEncoderContext to ObjectEncoder2, so a value encoder writes one value
 * under the field descriptor and inline flag held here. Every add method first claims the
 * single-value slot, then forwards to the matching ObjectEncoder2 method. Nothing in this class
 * sets fieldDescriptor or inline, and nothing clears valueSet, so these must be prepared from
 * outside before each value.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/* Encodes exactly one value for the current field; a second value is rejected. */
public final class FieldValueEncoderContext implements ValueEncoderContext {
    public final ObjectEncoder2 encoder;
    /**
     * Read on every add call; each value goes to whatever descriptor is stored at that moment.
     */
    public FieldDescriptor fieldDescriptor;
    /**
     * Set by the first add and never cleared here, so a later add on the same object throws
     * EncodingException instead of writing a second value.
     */
    public boolean valueSet = false;
    /**
     * Passed unchanged to every ObjectEncoder2 call.
     */
    public boolean inline = false;

    public FieldValueEncoderContext(ObjectEncoder2 encoder) {
        this.encoder = encoder;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(String value) throws IOException {
        // Same check as checkFirst, written inline.
        if (this.valueSet) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueSet = true;
        // Strings take the generic object path, not a dedicated string method.
        this.encoder.encodeObject(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(boolean value) throws IOException {
        if (this.valueSet) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueSet = true;
        // Booleans are encoded as ints: true becomes 1 and false becomes 0.
        this.encoder.encodeInt(this.fieldDescriptor, true != value ? 0 : 1, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(float value) throws IOException {
        checkFirst();
        this.encoder.encodeFloat(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(double value) throws IOException {
        checkFirst();
        this.encoder.encodeDouble(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(int value) throws IOException {
        checkFirst();
        this.encoder.encodeInt(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(long value) throws IOException {
        checkFirst();
        this.encoder.encodeLong(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override // com.google.firebase.encoders.ValueEncoderContext
    public final ValueEncoderContext add(byte[] value) throws IOException {
        checkFirst();
        // Byte arrays also go through encodeObject, like strings.
        this.encoder.encodeObject(this.fieldDescriptor, value, this.inline);
        return this;
    }

    /**
     * Claims the slot before encoding, so even if the encode call then fails, the context still
     * counts as used.
     */
    private void checkFirst() throws EncodingException {
        if (this.valueSet) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueSet = true;
    }
}
