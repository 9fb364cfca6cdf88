/*
 * Holds one shared encoder whose encode always throws through castError; class load passes a
 * single unwrapped singletonMap from zzrp.class to new zzrk(1) into discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaii implements ObjectEncoder {

    public static final zzaii zza = new zzaii();

    static {
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMap(zzrp.class, new zzrk(1)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
