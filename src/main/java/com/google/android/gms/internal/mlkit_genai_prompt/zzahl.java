/*
 * An ObjectEncoder singleton that throws on every encode. Its class load runs a helper chain over
 * zzrp.class and the numbers 1 to 5.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahl implements ObjectEncoder {
  public static final zzahl zza = new zzahl();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // The chain matches the one with numbers 1 to 5: nine calls run from the inside out, and if
    // any of them throws, class initialization fails.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)));
  }
}
