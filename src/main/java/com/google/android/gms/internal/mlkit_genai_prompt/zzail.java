/*
 * One encoder instance in zza; its encode throws on every call, and loading the class assembles a
 * four-level nesting around new zzrk(1) keyed by zzrp.class for discardCopy.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzail implements ObjectEncoder {

    public static final zzail zza = new zzail();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			// Nothing reads the encoder argument and no field is written, so the caller gets
			// whatever castError returns or raises.
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
