package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.firebase.encoders.FieldDescriptor;

import java.lang.annotation.Annotation;
import java.util.Map;

/**
 * A field tag: the zzrp property of a field descriptor, made in code rather than read from an
 * annotation.
 */
public class zzrk implements zzrp {
    private final int tag;

    public zzrk(int tag) {
        this.tag = tag;
    }

    /** The descriptor of a field with the given properties (keyed by annotation type). */
    public static FieldDescriptor zza(String name, Map properties) {
        FieldDescriptor.Builder builder = FieldDescriptor.builder(name);
        for (Object property : properties.values()) {
            builder.withProperty((Annotation) property);
        }
        return builder.build();
    }

    @Override
    public int zza() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return zzrp.class;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof zzrp && ((zzrp) obj).zza() == tag;
    }

    @Override
    public int hashCode() {
        // As Annotation.hashCode defines it: 127 times the member name's hash, xor the value's.
        return (127 * "zza".hashCode()) ^ tag;
    }

    @Override
    public String toString() {
        return "@com.google.android.gms.internal.mlkit_genai_prompt.zzrp(zza=" + tag + ")";
    }
}
