/*
 * Encodes a zzatv as one field: zzatv.zza goes into the context under the descriptor named
 * options, which is built when the class loads with counter 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzama implements ObjectEncoder {
    public static final zzama zza = new zzama();

    /**
     * Assigned in the static block. If the argument is not a zzatv, the cast throws
     * ClassCastException, and any IOException from add propagates.
     */
    public static final FieldDescriptor zzb;

    @Override
    public final void encode(Object obj, Object encoderContext) throws IOException {
        ((ObjectEncoderContext) encoderContext).add(zzb, ((zzatv) obj).zza);
    }

    static {
        HashMap optionsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("options", Cover$$ExternalSyntheticOutline0.m(optionsProperties));
    }
}
