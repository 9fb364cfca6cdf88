/*
 * An ObjectEncoder singleton that throws on every encode, with a static chain over zzrp.class and
 * the numbers 1 and 2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahd implements ObjectEncoder {
  public static final zzahd zza = new zzahd();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Order traced: zzrp.class pairs with new zzrk(1), that result pairs with 2, zzrp.class wraps
    // it once more, and the outcome goes to m_4.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)));
  }
}
