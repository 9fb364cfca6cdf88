/*
 * A singleton ObjectEncoder whose encode always throws, with one helper call over zzrp.class and
 * new zzrk(1) at class load.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.ObjectEncoder;

public final class zzahe implements ObjectEncoder {
  public static final zzahe zza = new zzahe();

  @Override
  public final void encode(Object value, Object context) {
    throw Cover$$ExternalSyntheticOutline0.m(value);
  }

  static {
    // If this call throws, class initialization fails with ExceptionInInitializerError, and any
    // later use of zza raises NoClassDefFoundError.
    Cover$$ExternalSyntheticOutline0.m_4(Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1)));
  }
}
