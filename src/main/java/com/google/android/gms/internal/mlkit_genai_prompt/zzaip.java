/*
 * Holds a single encoder in zza whose encode always ends by throwing; loading the class builds a
 * nine-level nested value ending in new zzrk(1), keyed at each level by zzrp.class, and hands it
 * to discardCopy without keeping it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaip implements ObjectEncoder {

    public static final zzaip zza = new zzaip();

    static {
        // All eight locals hold the same Class object; each keys one level, type innermost and
        // type7 the eighth.
        Class<zzrp> type = zzrp.class;
        Class<zzrp> type1 = zzrp.class;
        Class<zzrp> type2 = zzrp.class;
        Class<zzrp> type3 = zzrp.class;
        Class<zzrp> type4 = zzrp.class;
        Class<zzrp> type5 = zzrp.class;
        Class<zzrp> type6 = zzrp.class;
        Class<zzrp> type7 = zzrp.class;
        // Wrap numbers run 2 through 9 outward, each one more than the depth wrapped; for example
        // 9 wraps the eight-level value keyed by type7, and the ninth level is left unwrapped.
        Cover$$ExternalSyntheticOutline0.discardCopy(Cover$$ExternalSyntheticOutline0.singletonMapOf(zzrp.class, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type7, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type6, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type5, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type4, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type3, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type2, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMapOf(type1, Cover$$ExternalSyntheticOutline0.wrapUnmodifiable(Cover$$ExternalSyntheticOutline0.singletonMap(type, new zzrk(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

	@Override
	public final void encode(Object value, Object encoder) {
			throw Cover$$ExternalSyntheticOutline0.castError(value);
	}
}
