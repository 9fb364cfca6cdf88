/*
 * A shared ObjectEncoder instance whose encode always ends in an exception. Loading the class runs
 * a chain of helper calls from zzrp.class and new zzrk(1) through the numbers 2 to 6.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahi implements ObjectEncoder {
  public static final zzahi zza = new zzahi();

  @Override
  public final void encode(Object value, Object context) {
    // The thrown value comes from the helper; a null would still surface, as NullPointerException.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Evaluated innermost first: zzrk(1) with zzrp.class, then 2, zzrp.class, 3, and so on to 6
    // and a final zzrp.class wrap, 11 calls in all.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)),
        6)));
  }
}
