/*
 * Exposes one shared ObjectEncoder, zza; static setup runs a brief helper chain over zzrp.class
 * and the numbers 1 to 3, and encode always throws.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahz implements ObjectEncoder {
    public static final zzahz zza = new zzahz();
    static {
        Class<zzrp> putDefault = zzrp.class;
        Class<zzrp> putDefault2 = zzrp.class;
        // Order: new zzrk(1), putDefault, 2, putDefault2, 3, then zzrp.class, then m_4, whose
        // return value is dropped.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault2, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault, new zzrk(1)), 2)), 3)));
    }

    /**
     * Never returns; m(obj)'s Throwable is thrown, and ctx is ignored.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
