/*
 * Publishes one encoder in zza whose encode always throws; loading the class builds a three-level
 * nesting around new zzrk(1), all keys zzrp.class, and passes it to discardCopy without storing
 * it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaih implements ObjectEncoder {

    public static final zzaih zza = new zzaih();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        // The outermost singletonMapOf gets no number; only the inner levels are wrapped, with 2
        // and 3.
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
