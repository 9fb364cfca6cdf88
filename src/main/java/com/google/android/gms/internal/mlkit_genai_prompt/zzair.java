/*
 * Provides the encoder instance zza, whose encode never returns normally; at class load a
 * four-level nesting of zzrp.class keys with wrap numbers 2, 3 and 4 is built and given to
 * discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzair implements ObjectEncoder {

    public static final zzair zza = new zzair();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			// No output is written here; the call ends with whatever castError returns or raises.
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
