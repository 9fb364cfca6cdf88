/*
 * Offers one shared ObjectEncoder, zza, assigned before the static block runs. That block threads
 * new zzrk(1) through alternating helper calls that take zzrp.class or one of the numbers 2 to 10
 * in rising order. The class stores nothing from the chain, and encode always throws.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaic implements ObjectEncoder {
    public static final zzaic zza = new zzaic();
    static {
        // All nine locals are the same zzrp.class; each is passed once at its own level of the
        // chain below.
        Class<zzrp> putDefault = zzrp.class;
        Class<zzrp> putDefault2 = zzrp.class;
        Class<zzrp> putDefault3 = zzrp.class;
        Class<zzrp> putDefault4 = zzrp.class;
        Class<zzrp> putDefault5 = zzrp.class;
        Class<zzrp> putDefault6 = zzrp.class;
        Class<zzrp> putDefault7 = zzrp.class;
        Class<zzrp> putDefault8 = zzrp.class;
        Class<zzrp> putDefault9 = zzrp.class;
        // Evaluated inside out: new zzrk(1), putDefault, 2, putDefault2, 3, and so on to
        // putDefault9 and 10, then zzrp.class, then m_4. Nine locals plus the literal give ten
        // class arguments for the numbers 1 to 10. An exception here fails class initialization
        // and leaves zza unusable.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault9, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault8, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault7, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault6, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault5, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault4, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault3, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault2, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault, new zzrk(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)));
    }

    /**
     * Cannot return: m(obj) must be a Throwable and is thrown, while null becomes a
     * NullPointerException; ctx is never read.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
