/*
 * Encodes a zzatx as four named fields. The static block builds the descriptors options, request,
 * sapiInferenceCommonEvent and response with counters 1 to 4. encode adds the zzatx fields under
 * them in that order. An argument of the wrong type fails at the cast, and any IOException from
 * add reaches the caller.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzamb implements ObjectEncoder {
    public static final zzamb zza = new zzamb();
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;
    public static final FieldDescriptor zze;

    @Override
    public final void encode(Object obj, Object encoderContext) throws IOException {
        zzatx inferenceEvent = (zzatx) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        // The letters are shifted by one: zzb carries zza, zzc carries zzb, zzd carries zzc and
        // zze carries zzd.
        objectEncoderContext.add(zzb, inferenceEvent.zza);
        objectEncoderContext.add(zzc, inferenceEvent.zzb);
        objectEncoderContext.add(zzd, inferenceEvent.zzc);
        objectEncoderContext.add(zze, inferenceEvent.zzd);
    }

    static {
        // Worked pair: counter 3 and the name sapiInferenceCommonEvent form zzd, which encode uses
        // for zzatx.zzc.
        HashMap optionsProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("options", Cover$$ExternalSyntheticOutline0.m(optionsProperties));
        HashMap requestProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("request", Cover$$ExternalSyntheticOutline0.m(requestProperties));
        HashMap eventProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("sapiInferenceCommonEvent", Cover$$ExternalSyntheticOutline0.m(eventProperties));
        HashMap responseProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(4));
        zze = zzrk.zza("response", Cover$$ExternalSyntheticOutline0.m(responseProperties));
    }
}
