/*
 * Async step that runs a prompt request once a zziw client is available. It builds the request
 * from the stored input and latency tracker through the zzaxs client's zze. It then launches the
 * call with zzqn.zzf, using the zziw's zzk(), a zzfl wrapping the client and request, and the
 * zziw's zzb. Finally it attaches a completion listener that receives timing, feature id and call
 * context, and returns that same future.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.appcompat.widget.AppCompatImageHelper;

import com.google.android.gms.tasks.zzi;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.genai.common.GenAiException;

import org.json.JSONException;

public final class zzaxg implements zzqd {
    public final zzaxs zza;
    public final Object zzb;
    public final zzaws zzc;

    public zzaxg(zzaxs client, Object input, zzaws latencyTracker) {
        this.zza = client;
        this.zzb = input;
        this.zzc = latencyTracker;
    }

    @Override
    public final ListenableFuture zza(Object obj) throws GenAiException, JSONException {
        zziw promptServiceClient = (zziw) obj;
        // Request building comes first, so an exception thrown by zze leaves zza before any call
        // is launched or any future exists.
        zzhv request = this.zza.zze(this.zzb, this.zzc);
        zzdv aiCoreClient = promptServiceClient.zze;
        zzgn coreClient = (zzgn) aiCoreClient;
        // The zzlx built from the core client's zzm and the zzl flag are captured before the call
        // starts and travel together in a zzgs.
        zzlx callTiming = new zzlx(coreClient.zzm);
        boolean enabled = coreClient.zzl();
        zzgs apiCallContext = new zzgs(callTiming, enabled);
        zzpw future = zzqn.zzf(promptServiceClient.zzk(), new zzfl(0, promptServiceClient, request), promptServiceClient.zzb);
        // The feature id is read from the zziw's zza and is later handed to the listener through
        // the helper's mLevel.
        int featureId = promptServiceClient.zza.zze;
        zzgn loggingClient = (zzgn) aiCoreClient;
        zzzq promptHelper = loggingClient.zzq;
        zzmh timing = loggingClient.zzm;
        // AppCompatImageHelper serves here only as a holder: its mView, mLevel and mImageTint
        // carry the zzmh, the feature id and the zzgs to the zzi listener.
        AppCompatImageHelper helper = new AppCompatImageHelper();
        helper.mView = timing;
        helper.mLevel = featureId;
        helper.mImageTint = apiCallContext;
        // The zzi listener runs through zzqe.INSTANCE once the future completes, and the future is
        // returned to the caller unchanged.
        future.addListener(new zzi(future, helper, 9, false), zzqe.INSTANCE);
        return future;
    }
}
