/*
 * Encodes a zzauf object as a single field named generationMode. Its descriptor is built once, at
 * class initialization, from a property map holding a zzrk numbered 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzame implements ObjectEncoder {
    public static final zzame zza = new zzame();
    public static final FieldDescriptor zzb;

    static {
        HashMap generationModeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("generationMode", Cover$$ExternalSyntheticOutline0.m(generationModeProperties));
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        // The cast and the single add call are the whole encoding; the zzauf field zza is written
        // under descriptor zzb.
        zzauf generationModeInfo = (zzauf) value;
        ((ObjectEncoderContext) encoderContext).add(zzb, generationModeInfo.zza);
    }
}
