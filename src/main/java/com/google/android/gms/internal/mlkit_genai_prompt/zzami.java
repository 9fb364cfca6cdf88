/*
 * Encodes a zzauk object as nine named fields: featureVersion, errorCode, isColdCall, inputSize,
 * outputSize, latencyMs, firstTokenLatencyMs, aicoreErrorCode and aicoreErrorType. The static
 * initializer gives each descriptor a zzrk number. encode writes the zzauk fields zza through zzi
 * in the same order as the descriptors zzb through zzj. Because the descriptors are static final,
 * they exist before the first encode call and are shared by every call.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzami implements ObjectEncoder {
    public static final zzami zza = new zzami();
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;
    public static final FieldDescriptor zze;
    public static final FieldDescriptor zzf;
    public static final FieldDescriptor zzg;
    public static final FieldDescriptor zzh;
    public static final FieldDescriptor zzi;
    public static final FieldDescriptor zzj;

    static {
        // The zzrk numbers run 1 to 7 for the first seven descriptors and then jump to 9 and 10
        // for aicoreErrorCode and aicoreErrorType; no descriptor here uses 8. A new descriptor
        // therefore cannot be numbered simply by counting the existing ones.
        HashMap featureVersionProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("featureVersion", Cover$$ExternalSyntheticOutline0.m(featureVersionProperties));
        HashMap errorCodeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("errorCode", Cover$$ExternalSyntheticOutline0.m(errorCodeProperties));
        HashMap isColdCallProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("isColdCall", Cover$$ExternalSyntheticOutline0.m(isColdCallProperties));
        HashMap inputSizeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(4));
        zze = zzrk.zza("inputSize", Cover$$ExternalSyntheticOutline0.m(inputSizeProperties));
        HashMap outputSizeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(5));
        zzf = zzrk.zza("outputSize", Cover$$ExternalSyntheticOutline0.m(outputSizeProperties));
        HashMap latencyMsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(6));
        zzg = zzrk.zza("latencyMs", Cover$$ExternalSyntheticOutline0.m(latencyMsProperties));
        HashMap firstTokenLatencyMsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(7));
        zzh = zzrk.zza("firstTokenLatencyMs", Cover$$ExternalSyntheticOutline0.m(firstTokenLatencyMsProperties));
        // This is where the numbering skips 8: firstTokenLatencyMs above uses 7, and this
        // descriptor uses 9.
        HashMap aicoreErrorCodeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(9));
        zzi = zzrk.zza("aicoreErrorCode", Cover$$ExternalSyntheticOutline0.m(aicoreErrorCodeProperties));
        HashMap aicoreErrorTypeProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(10));
        zzj = zzrk.zza("aicoreErrorType", Cover$$ExternalSyntheticOutline0.m(aicoreErrorTypeProperties));
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        // A value that is not a zzauk fails at this cast with ClassCastException. The add calls
        // run in descriptor order, each taking the zzauk field one letter earlier, from zzb taking
        // zza up to zzj taking zzi.
        zzauk inferenceEvent = (zzauk) value;
        ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
        context.add(zzb, inferenceEvent.zza);
        context.add(zzc, inferenceEvent.zzb);
        context.add(zzd, inferenceEvent.zzc);
        context.add(zze, inferenceEvent.zzd);
        context.add(zzf, inferenceEvent.zze);
        context.add(zzg, inferenceEvent.zzf);
        context.add(zzh, inferenceEvent.zzg);
        context.add(zzi, inferenceEvent.zzh);
        context.add(zzj, inferenceEvent.zzi);
    }
}
