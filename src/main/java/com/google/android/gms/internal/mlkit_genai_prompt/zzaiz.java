/*
 * Shared encoder zza throws on every encode call; the static block wraps a singletonMap of
 * zzrp.class to new zzrk(1) with the number 2, nests it once more under zzrp.class, and passes it
 * to discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaiz implements ObjectEncoder {

    public static final zzaiz zza = new zzaiz();

    static {
        Class<zzrp> type = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
