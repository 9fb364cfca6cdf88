/*
 * A zzqd continuation that receives a zzeg response and chains two futures. The first is a
 * FontRequest variant 4 future built from the service, the response, the feature, the listener and
 * the zzgs context. The second is a TintTypedArray variant 14 future that joins the response's
 * task with that future and the zzzq.zza$9 mapper. zzfl creates this step to follow the service's
 * zze() future.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

public final class zzge implements zzqd {
    public final zzgn zza;
    public final zzeh zzb;
    public final zzel zzc;
    public final zzgs zzd;

    public zzge(zzgn service, zzeh feature, zzel listener, zzgs context) {
        this.zza = service;
        this.zzb = feature;
        this.zzc = listener;
        this.zzd = context;
    }

    @Override
    public final ListenableFuture zza(Object input) {
        zzeg response = (zzeg) input;
        ListenableFuture future = Preconditions.getFuture(new FontRequest(this.zza, response, this.zzb, this.zzc, this.zzd, 4));
        com.google.android.gms.tasks.zzr task = response.zzb;
        zzzq mapper = zzzq.zza$9;
        task.getClass();
        return Preconditions.getFuture(new TintTypedArray(task, future, mapper, 14));
    }
}
