/*
 * A shared ObjectEncoder instance whose encode never returns normally. Class loading runs a helper
 * chain that starts from zzrp.class and new zzrk(1) and then adds the numbers 2 through 7.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahg implements ObjectEncoder {
  /**
   * Built before the static block runs, so it already exists while that chain is being evaluated.
   */
  public static final zzahg zza = new zzahg();

  @Override
  public final void encode(Object value, Object context) {
    // Whatever the helper yields is thrown, so callers of encode only ever see an exception.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // With numbers 1 to 7 there are 13 nested calls; each number after 1 is attached to the
    // previous result and then wrapped with zzrp.class.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)),
        6)), 7)));
  }
}
