/*
 * Keeps one encoder instance in zza whose encode never returns normally; on class load it nests
 * five levels keyed by the same zzrp.class object and gives the outermost to discardCopy, keeping
 * no reference.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaij implements ObjectEncoder {

    public static final zzaij zza = new zzaij();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Class<zzrp> type3 = zzrp.class;
        // Reading outward, the wrapUnmodifiable numbers run 2, 3, 4, 5, each one above the depth
        // it wraps; the outermost level is not wrapped.
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type3, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)), 5)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
