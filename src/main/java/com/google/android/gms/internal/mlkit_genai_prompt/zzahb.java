/*
 * A shared ObjectEncoder instance whose encode method never completes normally. Loading the class
 * runs a static chain of helper calls that builds from zzrp.class, new zzrk(1) and the numbers 2
 * through 11, then passes the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahb implements ObjectEncoder {
  public static final zzahb zza = new zzahb();

  @Override
  public final void encode(Object value, Object context) {
    // The helper's result is thrown, so encode cannot return; if that result were null, the throw
    // itself would raise NullPointerException.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Innermost arguments run first: zzrp.class pairs with new zzrk(1), that result pairs with 2,
    // zzrp.class wraps it again, and so on up to 11, giving 21 calls before the outer one.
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
}
