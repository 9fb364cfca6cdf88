/*
 * Holds one encoder in zza whose encode always throws; class load hands discardCopy a single
 * singletonMap from zzrp.class to new zzrk(1), with no nesting or wrapping.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaiy implements ObjectEncoder {

    public static final zzaiy zza = new zzaiy();

    static {
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMap(zzrp.class, new zzrk(1)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
