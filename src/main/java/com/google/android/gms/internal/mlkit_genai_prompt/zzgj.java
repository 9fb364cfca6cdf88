/*
 * A zzgm converter that reads one feature's details from the AICore service proxy and turns them
 * into a zzeh. It first sends transaction 11 and reads an int version, and throws a zzeb with
 * codes 3 and 8 when the version is below 6. It then sends transaction 32 with the feature id and
 * -1, and unparcels a zzn. If no zzn comes back, it throws code 606 naming the id, for example
 * "Feature 5 is not available.".
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.content.ComponentName;
import android.os.Parcel;

import java.util.Locale;

public final class zzgj implements zzgm {
    public final int zza;

    public zzgj(int featureId) {
        this.zza = featureId;
    }

    @Override
    public final Object zza(Object input) throws zzeb {
        zzaq serviceProxy = (zzaq) input;
        ComponentName componentName = zzgn.zzd;
        com.google.android.gms.internal.common.zza proxy = (zzao) serviceProxy;
        Parcel versionReply = proxy.zzb(proxy.zza(), 11);
        int version = versionReply.readInt();
        versionReply.recycle();
        if (version < 6) {
            throw new zzeb(3, 8, "getFeatureOrControl is not supported before AICoreVersion V7", null, null);
        }
        Parcel request = proxy.zza();
        int featureId = this.zza;
        request.writeInt(featureId);
        request.writeInt(-1);
        Parcel reply = proxy.zzb(request, 32);
        zzn featureInfo = (zzn) zzm.zza(reply, zzn.CREATOR);
        reply.recycle();
        if (featureInfo == null) {
            throw new zzeb(3, 606, String.format(Locale.ENGLISH, "Feature %d is not available.", featureId), null, null);
        }
        // A null zzh becomes the empty string; every other field passes to zzeh as read.
        String str = featureInfo.zzh;
        if (str == null) {
            str = "";
        }
        return new zzeh(featureInfo.zza, featureInfo.zzb, featureInfo.zzc, featureInfo.zzd, featureInfo.zze, featureInfo.zzf, featureInfo.zzg, str, featureInfo.zzi);
    }
}
