/*
 * Exposes a single shared ObjectEncoder whose static setup calls helpers in a deeply nested chain
 * and whose encode always ends by throwing. When the class loads, zza is created and then the
 * static block runs. That block starts from new zzrk(1) and alternates helper calls taking
 * zzrp.class or one of the numbers 2 through 17, in rising order. Nothing from the chain is stored
 * in this class, so callers only ever see zza.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahr implements ObjectEncoder {
    /**
     * Assigned before the static block executes, because static initializers run top to bottom;
     * the class creates no other instance itself.
     */
    public static final zzahr zza = new zzahr();
    static {
        // These sixteen locals all refer to zzrp.class; each feeds one nesting level of the chain
        // below and is not used again.
        Class<zzrp> putDefault = zzrp.class;
        Class<zzrp> putDefault2 = zzrp.class;
        Class<zzrp> putDefault3 = zzrp.class;
        Class<zzrp> putDefault4 = zzrp.class;
        Class<zzrp> putDefault5 = zzrp.class;
        Class<zzrp> putDefault6 = zzrp.class;
        Class<zzrp> putDefault7 = zzrp.class;
        Class<zzrp> putDefault8 = zzrp.class;
        Class<zzrp> putDefault9 = zzrp.class;
        Class<zzrp> putDefault10 = zzrp.class;
        Class<zzrp> putDefault11 = zzrp.class;
        Class<zzrp> putDefault12 = zzrp.class;
        Class<zzrp> putDefault13 = zzrp.class;
        Class<zzrp> putDefault14 = zzrp.class;
        Class<zzrp> putDefault15 = zzrp.class;
        Class<zzrp> putDefault16 = zzrp.class;
        // Evaluation runs inside out: new zzrk(1) first, then m with putDefault, m with 2, m with
        // putDefault2, m with 3, continuing up to putDefault16 and 17, then m with zzrp.class, and
        // last m_4. Sixteen locals plus the final literal make 17 class arguments, one for each
        // number 1 to 17. The return of m_4 is discarded. If any call throws, class initialization
        // fails and zza cannot be used afterwards.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault16, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault15, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault14, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault13, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault12, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault11, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault10, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault9, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault8, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault7, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault6, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault5, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault4, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault3, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault2, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault, new zzrk(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)), 13)), 14)), 15)), 16)), 17)));
    }

    /**
     * ctx is never read and the method cannot return: the value of m(obj) must be a Throwable and
     * is thrown, while a null value becomes a NullPointerException.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
