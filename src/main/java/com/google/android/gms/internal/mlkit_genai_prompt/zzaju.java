/*
 * Shared ObjectEncoder instance; its class setup passes zzrp.class and a new zzrk(1) through m
 * into m_4 once.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaju implements ObjectEncoder {
    public static final zzaju zza = new zzaju();

    static {
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // A throw needs a Throwable, so m must return one, and encode never completes normally.
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
