/*
 * Supplies one shared ObjectEncoder. Its static initializer feeds zzrk(1) through a nested chain
 * of helper calls, using zzrp.class and the numbers 2 to 11 in turn, and hands the result to m_4.
 * Its encode never returns normally.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzaja implements ObjectEncoder {
    /**
     * Java runs static initializers in textual order, so this instance already exists before the
     * chain in the static block runs.
     */
    public static final zzaja zza = new zzaja();

    static {
        // Outlined setup chain; its result is discarded.
        Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
                Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)),
                6)), 7)), 8)), 9)), 10)), 11)));
    }

    /**
     * Ends by throwing whatever m builds from the value, so any call through this encoder reaches
     * its caller as an exception; context is never read.
     */
    @Override
    public final void encode(Object value, Object context) {
        throw Cover$$ExternalSyntheticOutline0.m(value);
    }
}
