/*
 * Encodes a zzatp into an ObjectEncoderContext as six named fields. The static block builds one
 * FieldDescriptor per field from a name and a zzrk carrying a counter from 1 to 6. encode then
 * adds the six zzatp fields under those descriptors in the same order. An argument of the wrong
 * type fails at the casts with ClassCastException, and any IOException from add propagates to the
 * caller.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzalx implements ObjectEncoder {
    public static final zzalx zza = new zzalx();
    /**
     * The descriptors are assigned once in the static block, which completes before any other
     * class can reach zza, so callers outside this class always see them set.
     */
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;
    public static final FieldDescriptor zze;
    public static final FieldDescriptor zzf;
    public static final FieldDescriptor zzg;

    @Override
    public final void encode(Object obj, Object encoderContext) throws IOException {
        zzatp generationConfig = (zzatp) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        // The letters are shifted by one: descriptor zzb goes with field zza, zzc with zzb, and so
        // on up to zzg with zzf.
        objectEncoderContext.add(zzb, generationConfig.zza);
        objectEncoderContext.add(zzc, generationConfig.zzb);
        objectEncoderContext.add(zzd, generationConfig.zzc);
        objectEncoderContext.add(zze, generationConfig.zzd);
        objectEncoderContext.add(zzf, generationConfig.zze);
        objectEncoderContext.add(zzg, generationConfig.zzf);
    }

    static {
        HashMap thinkingModeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        // Worked pair: counter 1 and the name thinkingModeEnabled form zzb, which encode uses for
        // zzatp.zza; counter 6 and declaredToolsCount form zzg, which it uses for zzatp.zzf.
        zzb = zzrk.zza("thinkingModeEnabled", Cover$$ExternalSyntheticOutline0.m(thinkingModeProperties));
        HashMap structuredOutputProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("structuredOutputRequested", Cover$$ExternalSyntheticOutline0.m(structuredOutputProperties));
        HashMap functionCallingProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("functionCallingEnabled", Cover$$ExternalSyntheticOutline0.m(functionCallingProperties));
        HashMap prefixCachingProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(4));
        zze = zzrk.zza("prefixCachingEnabled", Cover$$ExternalSyntheticOutline0.m(prefixCachingProperties));
        HashMap systemPromptProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(5));
        zzf = zzrk.zza("systemPromptEnabled", Cover$$ExternalSyntheticOutline0.m(systemPromptProperties));
        HashMap declaredToolsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(6));
        zzg = zzrk.zza("declaredToolsCount", Cover$$ExternalSyntheticOutline0.m(declaredToolsProperties));
    }
}
