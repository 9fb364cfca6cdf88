/*
 * An ObjectEncoder singleton that throws on every encode, with a static chain over zzrp.class and
 * the numbers 1 and 2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahh implements ObjectEncoder {
  public static final zzahh zza = new zzahh();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Three calls in order: zzrp.class with zzrk(1), the result with 2, then zzrp.class again
    // before m_4.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)));
  }
}
