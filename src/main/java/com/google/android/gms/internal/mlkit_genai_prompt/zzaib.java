/*
 * Provides one shared ObjectEncoder, zza. Class setup runs two nested helper calls over zzrp.class
 * and the numbers 1 and 2, and encode always throws.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaib implements ObjectEncoder {
    public static final zzaib zza = new zzaib();
    static {
        Class<zzrp> putDefault = zzrp.class;
        // Innermost first: new zzrk(1), putDefault, 2, zzrp.class, m_4.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(putDefault, new zzrk(1)), 2)));
    }

    /**
     * Ends only by throwing m(obj)'s result; ctx is ignored.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
