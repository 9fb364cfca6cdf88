/*
 * An ObjectEncoder singleton that throws on every encode. Its class load runs a helper chain over
 * zzrp.class and the numbers 1 to 5.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahj implements ObjectEncoder {
  public static final zzahj zza = new zzahj();

  @Override
  public final void encode(Object value, Object context) {
    // Control never reaches the end of this method, because the helper's result is thrown.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Nine calls from the inside out: zzrp.class with zzrk(1), then each of 2 to 5 attached in
    // turn, each followed by another zzrp.class wrap.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)));
  }
}
