/*
 * An ObjectEncoder singleton that throws on every encode. Its class load runs a helper chain over
 * zzrp.class and the numbers 1 to 3.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahp implements ObjectEncoder {
  public static final zzahp zza = new zzahp();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Five calls from the inside out, the same order as the other chain with numbers 1 to 3; the
    // static block runs once, when the class is first initialized.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)));
  }
}
