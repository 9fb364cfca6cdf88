/*
 * A shared ObjectEncoder instance whose encode never completes normally. Class loading runs the
 * longest chain here but one, from zzrp.class and new zzrk(1) through the numbers 2 to 12, and
 * passes the result to m_4.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahk implements ObjectEncoder {
  /**
   * Created before the static block, because static members initialize in textual order.
   */
  public static final zzahk zza = new zzahk();

  @Override
  public final void encode(Object value, Object context) {
    // Throws whatever the helper returns, or NullPointerException if it returns null.
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // Numbers 1 to 12 give 23 nested calls: zzrp.class pairs with zzrk(1), then each number from 2
    // to 12 is attached to the running result, which is then wrapped with zzrp.class.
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
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class,
        Cover$$ExternalSyntheticOutline0.m(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)), 2)), 3)), 4)), 5)),
        6)), 7)), 8)), 9)), 10)), 11)), 12)));
  }
}
