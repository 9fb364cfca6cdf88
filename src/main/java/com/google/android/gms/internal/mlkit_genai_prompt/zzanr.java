/*
 * Writes a zzavv record into an ObjectEncoderContext as fourteen named fields. The static block
 * runs once, when the class loads, and builds one FieldDescriptor per name; encode then adds every
 * field in a fixed order using those shared descriptors. Each descriptor comes from a map built
 * with zzrp.class and a zzrk holding a distinct number from 1 to 14; the numbers follow the same
 * order in which encode writes the fields.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import ai.valtabex.steertts.demo.Cover$$ExternalSyntheticOutline0;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class zzanr implements ObjectEncoder {
    /**
     * Single shared instance; the class holds no per-instance state, so this one encoder can be
     * reused for every record.
     */
    public static final zzanr zza = new zzanr();
    /**
     * zzb through zzo are final, set once by the static block, and shared by every encode call.
     */
    public static final FieldDescriptor zzb;
    public static final FieldDescriptor zzc;
    public static final FieldDescriptor zzd;
    public static final FieldDescriptor zze;
    public static final FieldDescriptor zzf;
    public static final FieldDescriptor zzg;
    public static final FieldDescriptor zzh;
    public static final FieldDescriptor zzi;
    public static final FieldDescriptor zzj;
    public static final FieldDescriptor zzk;
    public static final FieldDescriptor zzl;
    public static final FieldDescriptor zzm;
    public static final FieldDescriptor zzn;
    public static final FieldDescriptor zzo;

    static {
        // The numbers given to zzrk must stay distinct and in step with the names; for example,
        // appVersion uses zzrk(2) and ends up as zzc, the second field encode writes.
        HashMap appIdProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(1));
        zzb = zzrk.zza("appId", Cover$$ExternalSyntheticOutline0.m(appIdProperties));
        HashMap appVersionProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(2));
        zzc = zzrk.zza("appVersion", Cover$$ExternalSyntheticOutline0.m(appVersionProperties));
        HashMap firebaseProjectIdProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(3));
        zzd = zzrk.zza("firebaseProjectId", Cover$$ExternalSyntheticOutline0.m(firebaseProjectIdProperties));
        HashMap mlSdkVersionProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(4));
        zze = zzrk.zza("mlSdkVersion", Cover$$ExternalSyntheticOutline0.m(mlSdkVersionProperties));
        HashMap tfliteSchemaVersionProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(5));
        zzf = zzrk.zza("tfliteSchemaVersion", Cover$$ExternalSyntheticOutline0.m(tfliteSchemaVersionProperties));
        HashMap gcmSenderIdProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(6));
        zzg = zzrk.zza("gcmSenderId", Cover$$ExternalSyntheticOutline0.m(gcmSenderIdProperties));
        HashMap apiKeyProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(7));
        zzh = zzrk.zza("apiKey", Cover$$ExternalSyntheticOutline0.m(apiKeyProperties));
        HashMap languagesProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(8));
        zzi = zzrk.zza("languages", Cover$$ExternalSyntheticOutline0.m(languagesProperties));
        HashMap mlSdkInstanceIdProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(9));
        zzj = zzrk.zza("mlSdkInstanceId", Cover$$ExternalSyntheticOutline0.m(mlSdkInstanceIdProperties));
        HashMap isClearcutClientProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(10));
        zzk = zzrk.zza("isClearcutClient", Cover$$ExternalSyntheticOutline0.m(isClearcutClientProperties));
        HashMap isStandaloneMlkitProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(11));
        zzl = zzrk.zza("isStandaloneMlkit", Cover$$ExternalSyntheticOutline0.m(isStandaloneMlkitProperties));
        HashMap isJsonLoggingProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(12));
        zzm = zzrk.zza("isJsonLogging", Cover$$ExternalSyntheticOutline0.m(isJsonLoggingProperties));
        HashMap buildLevelProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(13));
        zzn = zzrk.zza("buildLevel", Cover$$ExternalSyntheticOutline0.m(buildLevelProperties));
        HashMap optionalModuleVersionProperties = Cover$$ExternalSyntheticOutline0.m(zzrp.class, new zzrk(14));
        zzo = zzrk.zza("optionalModuleVersion", Cover$$ExternalSyntheticOutline0.m(optionalModuleVersionProperties));
    }

    @Override
    public final void encode(Object value, Object target) throws IOException {
        // A value that is not a zzavv, or a target that is not an ObjectEncoderContext, fails here
        // with ClassCastException before anything is written.
        zzavv metadata = (zzavv) value;
        ObjectEncoderContext context = (ObjectEncoderContext) target;
        // Fields are added in descriptor order 1 to 14; zzavv's zza to zzk map onto the eleven
        // non-null slots in sequence.
        context.add(zzb, metadata.zza);
        context.add(zzc, metadata.zzb);
        // Firebase project id, GCM sender id and API key are always written as null.
        context.add(zzd, null);
        context.add(zze, metadata.zzc);
        context.add(zzf, metadata.zzd);
        context.add(zzg, null);
        context.add(zzh, null);
        // languages takes zze, the fifth zzavv field, because the two null slots before it use no
        // record field.
        context.add(zzi, metadata.zze);
        context.add(zzj, metadata.zzf);
        context.add(zzk, metadata.zzg);
        context.add(zzl, metadata.zzh);
        context.add(zzm, metadata.zzi);
        context.add(zzn, metadata.zzj);
        // optionalModuleVersion, number 14, is the last field written; any IOException from
        // context.add propagates to the caller.
        context.add(zzo, metadata.zzk);
    }
}
