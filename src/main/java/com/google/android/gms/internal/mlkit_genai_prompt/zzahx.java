/*
 * Holds one shared ObjectEncoder, zza; class setup makes a single helper call pairing zzrp.class
 * with new zzrk(1) and passes the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahx implements ObjectEncoder {
    public static final zzahx zza = new zzahx();
    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    /**
     * Never returns: the Throwable from m(obj) is thrown and ctx is unused.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object ctx) {
        throw Cover$$ExternalSyntheticOutline0.m(obj);
    }
}
