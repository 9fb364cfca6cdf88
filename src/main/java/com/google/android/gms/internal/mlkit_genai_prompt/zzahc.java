/*
 * A singleton ObjectEncoder whose encode always ends in an exception, with class loading running
 * one short helper chain over zzrp.class and new zzrk(1).
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahc implements ObjectEncoder {
  public static final zzahc zza = new zzahc();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Runs once at class initialization, after zza exists, since static fields and blocks run in
    // textual order.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
  }
}
