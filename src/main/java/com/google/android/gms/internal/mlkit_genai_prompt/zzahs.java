/*
 * Exposes one shared ObjectEncoder, zza, whose static setup runs a nested helper chain over
 * zzrp.class and the numbers 1 to 6, and whose encode always ends in an exception rather than
 * output.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahs implements ObjectEncoder {
    public static final zzahs zza = new zzahs();
    static {
        Class<zzrp> putDefault = zzrp.class;
        Class<zzrp> putDefault2 = zzrp.class;
        Class<zzrp> putDefault3 = zzrp.class;
        Class<zzrp> putDefault4 = zzrp.class;
        Class<zzrp> putDefault5 = zzrp.class;
        // Evaluated inside out: new zzrk(1), then putDefault, 2, putDefault2, 3, through
        // putDefault5 and 6, then zzrp.class, then m_4. Five locals plus the literal give six
        // class arguments for six numbers.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault5, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault4, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault3, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault2, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault, new zzrk(1)), 2)), 3)), 4)), 5)), 6)));
    }

    /**
     * Throws the Throwable that m(obj) returns; ctx is never read.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
