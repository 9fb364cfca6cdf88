/*
 * One shared encoder whose encode always throws. Initializing the class feeds zzrp.class four
 * times, interleaved with the counters 1 to 4, through nested helper calls and passes the outcome
 * to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzafr implements ObjectEncoder {
    /**
     * Static field initializers run before the static block, so this field is set before the chain
     * starts.
     */
    public static final zzafr zza = new zzafr();

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object value, Object context) {
        // There is no return path. The helper's Throwable is raised for any argument.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }

    static {
        // Calls resolve from the inside out: zzrk(1), fieldType1, 2, fieldType2, 3, fieldType3, 4,
        // then zzrp.class. If any step throws, class initialization fails.
        Class<zzrp> fieldType1 = zzrp.class;
        Class<zzrp> fieldType2 = zzrp.class;
        Class<zzrp> fieldType3 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType3,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType2,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(fieldType1, new zzrk(1)), 2)), 3)), 4)));
    }
}
