/*
 * One shared encoder instance whose encode always throws. Loading the class evaluates a nested
 * chain that passes zzrp.class five times, alternating with the counters 1 to 5, and hands the
 * result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzafn implements ObjectEncoder {
    /**
     * This is assigned before the static block because static initializers run in source order. If
     * the chain below throws, class initialization fails and later uses of zza fail too.
     */
    public static final zzafn zza = new zzafn();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // This throws for every input, so callers always get an exception and never a return.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // Each call wraps the previous result. The order is zzrk(1), fieldType1, 2, fieldType2, 3,
        // fieldType3, 4, fieldType4, 5 and then zzrp.class.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Class<zzrp> fieldType4 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType4,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)), 5)));
    }
}
