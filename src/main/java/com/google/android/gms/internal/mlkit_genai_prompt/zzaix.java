/*
 * Keeps one shared encoder in zza that throws on every encode; class load nests five levels, each
 * keyed by zzrp.class, around new zzrk(1) and gives the result to discardCopy without storing it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaix implements ObjectEncoder {

    public static final zzaix zza = new zzaix();

    static {
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Class<zzrp> type3 = zzrp.class;
        // Wrap numbers climb from 2 to 5 outward, one above each wrapped depth: 2 around the
        // singletonMap, 5 around the four-level value keyed by type3.
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type3, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)), 5)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
