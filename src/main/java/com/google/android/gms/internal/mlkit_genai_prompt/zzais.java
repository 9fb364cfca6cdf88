/*
 * Shares an encoder through zza that throws on every encode; class load builds a two-level value,
 * a singletonMap wrapped with 2 inside a singletonMapOf, both keyed by zzrp.class, for
 * discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzais implements ObjectEncoder {

    public static final zzais zza = new zzais();

    static {
        Class<zzrp> type = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
