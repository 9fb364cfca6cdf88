/*
 * Shared encoder singleton in zza; encode rejects every call by throwing, while the static block,
 * run after zza is set, nests three levels keyed by zzrp.class and gives them to discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaig implements ObjectEncoder {

    public static final zzaig zza = new zzaig();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			// The encoder argument is never read; value goes only to castError.
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
