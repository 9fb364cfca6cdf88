package com.google.android.gms.internal.mlkit_genai_prompt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The property of a telemetry field descriptor that gives the field's tag in the encoded record.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface zzrp {
    int zza();
}
