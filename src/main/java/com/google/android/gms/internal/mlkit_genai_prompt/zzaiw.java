/*
 * Provides one encoder in zza whose encode always ends in a throw; the static block nests four
 * levels around new zzrk(1), keyed by the same zzrp.class object, for discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaiw implements ObjectEncoder {

    /**
     * Assigned before the static block runs, because static parts run in source order; a throw in
     * that block fails class loading.
     */
    public static final zzaiw zza = new zzaiw();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
