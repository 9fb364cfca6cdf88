/*
 * One shared encoder whose encode never returns normally; loading the class creates it, then
 * builds a three-level value keyed only by zzrp.class and passes it to discardCopy, keeping no
 * result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaif implements ObjectEncoder {

    public static final zzaif zza = new zzaif();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        // Each wrapUnmodifiable number is the depth of what it wraps plus one: 2 around the
        // singletonMap, 3 around the next singletonMapOf.
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
