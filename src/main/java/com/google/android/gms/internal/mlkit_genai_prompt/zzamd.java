/*
 * Encodes a zzauc object as three named fields: thoughtCharactersCount, functionCallsCount and
 * functionCallingStatus. The static initializer builds their FieldDescriptors from zzrk numbers 1,
 * 2 and 3. encode writes the fields in that same order through the shared ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzamd implements ObjectEncoder {
    public static final zzamd zza = new zzamd();
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;

    static {
        HashMap thoughtCharactersCountProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("thoughtCharactersCount", Cover$$ExternalSyntheticOutline0.m(thoughtCharactersCountProperties));
        HashMap functionCallsCountProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("functionCallsCount", Cover$$ExternalSyntheticOutline0.m(functionCallsCountProperties));
        HashMap functionCallingStatusProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("functionCallingStatus", Cover$$ExternalSyntheticOutline0.m(functionCallingStatusProperties));
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        // Any value that is not a zzauc fails at this cast with ClassCastException. The zzauc
        // fields zza, zzb and zzc go to descriptors zzb, zzc and zzd, in that order.
        zzauc responseStats = (zzauc) value;
        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
        context.add(zzb, responseStats.zza);
        context.add(zzc, responseStats.zzb);
        context.add(zzd, responseStats.zzc);
    }
}
