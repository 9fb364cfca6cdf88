/*
 * A shared encoder instance whose encode always throws. Class initialization runs the longest
 * helper chain in this group: zzrp.class appears eight times, each paired step followed by the
 * next counter, from 1 up to 8, before the result reaches m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaga implements ObjectEncoder {
    /**
     * Static initializers run in source order, so zza is created before the static block. If any
     * of the nested calls throws, class initialization fails and later access to zza fails too.
     */
    public static final zzaga zza = new zzaga();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // Every call ends in an exception from the helper, so encode never returns normally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // These seven locals all refer to the same Class object, zzrp.class, so every class
        // argument in the chain below is identical.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Class<zzrp> fieldType4 = zzrp.class;
        Class<zzrp> fieldType5 = zzrp.class;
        Class<zzrp> fieldType6 = zzrp.class;
        Class<zzrp> fieldType7 = zzrp.class;
        // Calls run from the inside out. The sequence is zzrk(1), fieldType1, 2, fieldType2, 3,
        // fieldType3, 4, fieldType4, 5, fieldType5, 6, fieldType6, 7, fieldType7, 8, and finally
        // zzrp.class before m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType7,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType6,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType5,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)), 7)), 8)));
    }
}
