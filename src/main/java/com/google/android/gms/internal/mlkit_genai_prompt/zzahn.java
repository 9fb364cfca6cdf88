/*
 * A shared ObjectEncoder instance whose encode always throws. Class loading runs a helper chain
 * from zzrp.class and new zzrk(1) through the numbers 2 to 6.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahn implements ObjectEncoder {
  public static final zzahn zza = new zzahn();

  @Override
  public final void encode(Object value, Object context) {
    // Throws the helper's result, or NullPointerException if that result is null, so encode never
    // returns.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // This is the same shape as the chain with numbers 1 to 6: 11 calls from the inside out,
    // ending with a zzrp.class wrap before m_4.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)),
        6)));
  }
}
