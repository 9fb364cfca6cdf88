/*
 * Encodes a zzatz object into a Firebase encoders ObjectEncoderContext as eight named fields:
 * temperature, seed, topK, candidateCount, maxOutputTokens, contentInfo, featureOptions and
 * sessionTurnIndex. The static initializer builds one FieldDescriptor per field from its name and
 * a property map made with a zzrk numbered 1 to 8. encode then pairs each descriptor with the
 * zzatz field in the same position. The descriptors are static final, so they are built once when
 * the class initializes, before any encode call can run.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzamc implements ObjectEncoder {
    /**
     * Shared instance; the class has no instance fields, so this one object serves every encode
     * call.
     */
    public static final zzamc zza = new zzamc();
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;
    public static final FieldDescriptor zze;
    public static final FieldDescriptor zzf;
    public static final FieldDescriptor zzg;
    public static final FieldDescriptor zzh;
    public static final FieldDescriptor zzi;

    static {
        // Each pair of lines follows the same pattern: wrap a new zzrk with its number into a
        // property map, then hand the field name and that map to zzrk.zza. The numbers rise by one
        // with each descriptor, so zzb gets 1 and zzi gets 8.
        HashMap temperatureProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("temperature", Cover$$ExternalSyntheticOutline0.m(temperatureProperties));
        HashMap seedProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("seed", Cover$$ExternalSyntheticOutline0.m(seedProperties));
        HashMap topKProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("topK", Cover$$ExternalSyntheticOutline0.m(topKProperties));
        HashMap candidateCountProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(4));
        zze = zzrk.zza("candidateCount", Cover$$ExternalSyntheticOutline0.m(candidateCountProperties));
        HashMap maxOutputTokensProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(5));
        zzf = zzrk.zza("maxOutputTokens", Cover$$ExternalSyntheticOutline0.m(maxOutputTokensProperties));
        HashMap contentInfoProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(6));
        zzg = zzrk.zza("contentInfo", Cover$$ExternalSyntheticOutline0.m(contentInfoProperties));
        HashMap featureOptionsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(7));
        zzh = zzrk.zza("featureOptions", Cover$$ExternalSyntheticOutline0.m(featureOptionsProperties));
        HashMap sessionTurnIndexProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(8));
        zzi = zzrk.zza("sessionTurnIndex", Cover$$ExternalSyntheticOutline0.m(sessionTurnIndexProperties));
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        // The casts throw ClassCastException if the value is not a zzatz or the context is not an
        // ObjectEncoderContext. Each descriptor takes the zzatz field one letter before it: zzb
        // takes zza, zzc takes zzb, and so on up to zzi taking zzh.
        zzatz generationConfig = (zzatz) value;
        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
        context.add(zzb, generationConfig.zza);
        context.add(zzc, generationConfig.zzb);
        context.add(zzd, generationConfig.zzc);
        context.add(zze, generationConfig.zzd);
        context.add(zzf, generationConfig.zze);
        context.add(zzg, generationConfig.zzf);
        context.add(zzh, generationConfig.zzg);
        context.add(zzi, generationConfig.zzh);
    }
}
