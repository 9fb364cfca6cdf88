/*
 * Serializes the fields of telemetry records to one output stream in protocol buffer wire format.
 * encodeObject picks a typed encoder from the value's runtime class. Each encoder writes a key
 * varint and then a payload, either a varint from writeVarint or raw little-endian bytes. Every
 * call returns this, so fields reach the stream in call order.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the fields of a telemetry record as protocol buffer fields, each under the tag its
 * descriptor's zzrp property gives. A zero or empty value is left out unless the field is inline.
 */
public final class ObjectEncoder2 {
    private final OutputStream out;

    public ObjectEncoder2(OutputStream out) {
        this.out = out;
    }

    public final ObjectEncoder2 encodeObject(FieldDescriptor field, Object value, boolean inline) throws IOException {
        if (value == null) {
            return this;
        }
        if (value instanceof CharSequence) {
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length == 0 && !inline) {
                return this;
            }
            return writeBytes(field, bytes);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (bytes.length == 0 && !inline) {
                return this;
            }
            return writeBytes(field, bytes);
        }
        if (value instanceof Boolean) {
            return encodeInt(field, (Boolean) value ? 1 : 0, inline);
        }
        // Float and Double are tested before the general Number case; otherwise they would fall
        // through to encodeLong and lose their fraction.
        if (value instanceof Float) {
            return encodeFloat(field, (Float) value, inline);
        }
        if (value instanceof Double) {
            return encodeDouble(field, ((Number) value).doubleValue(), inline);
        }
        if (value instanceof Number) {
            return encodeLong(field, ((Number) value).longValue(), inline);
        }
        // zzrn is checked before Enum, so an enum that also implements zzrn is written with its
        // zza value, not its ordinal.
        if (value instanceof zzrn) {
            return encodeInt(field, ((zzrn) value).zza(), inline);
        }
        if (value instanceof Enum) {
            return encodeInt(field, ((Enum) value).ordinal(), inline);
        }
        throw new EncodingException("No encoder for " + value.getClass());
    }

    public final ObjectEncoder2 encodeInt(FieldDescriptor field, int value, boolean inline) throws IOException {
        return encodeLong(field, value, inline);
    }

    public final ObjectEncoder2 encodeLong(FieldDescriptor field, long value, boolean inline) throws IOException {
        // A negative value is still written, and the unsigned shift in writeVarint makes it take
        // ten bytes.
        if (value == 0 && !inline) {
            return this;
        }
        // The key is the tag shifted left three bits with wire type 0 (varint); tag 3 gives the
        // key byte 0x18.
        writeVarint(tag(field) << 3);
        writeVarint(value);
        return this;
    }

    public final ObjectEncoder2 encodeDouble(FieldDescriptor field, double value, boolean inline) throws IOException {
        // Because -0.0 == 0 holds, a negative zero is also dropped when not inline; NaN is not
        // equal to 0, so it is written.
        if (value == 0 && !inline) {
            return this;
        }
        writeVarint((tag(field) << 3) | 1);
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
        return this;
    }

    public final ObjectEncoder2 encodeFloat(FieldDescriptor field, float value, boolean inline) throws IOException {
        if (value == 0 && !inline) {
            return this;
        }
        writeVarint((tag(field) << 3) | 5);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array());
        return this;
    }

    private ObjectEncoder2 writeBytes(FieldDescriptor field, byte[] bytes) throws IOException {
        // Wire type 2 is length-delimited: the byte count comes before the bytes, so an inline
        // empty value still writes its key and a zero length.
        writeVarint((tag(field) << 3) | 2);
        writeVarint(bytes.length);
        out.write(bytes);
        return this;
    }

    private static long tag(FieldDescriptor field) throws EncodingException {
        zzrp tag = field.getProperty(zzrp.class);
        // A descriptor without the zzrp property has no tag, so encoding stops with an exception
        // rather than writing anything for it.
        if (tag == null) {
            throw new EncodingException("Field has no tag: " + field.getName());
        }
        return tag.zza();
    }

    private void writeVarint(long value) throws IOException {
        // Emits seven bits per byte, low bits first, with the high bit set on every byte but the
        // last; for example, 300 becomes 0xAC and then 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
