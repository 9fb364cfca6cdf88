/*
 * Builds the next asynchronous step of a zzqd chain, with the action chosen by $r8$classId and the
 * two captured objects zza and zzb typed to match that id. Id 0 makes a future from a zziw client,
 * the incoming zzgr request and zzb, then wraps it with the request's task and the zzzq.zza$7
 * mapper. Id 1 builds a zzabh listener from a zzaxs owner and a DownloadCallback, then chains a
 * zzge step onto the owner's zzgn service. Any other id reacts to an integer feature status: it
 * fails, starts a download or reports readiness.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.util.Log;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.genai.common.DownloadCallback;

import java.util.concurrent.Executor;

public final class zzfl implements zzqd {
    public final int $r8$classId;
    public final Object zza;
    public final Object zzb;

    public zzfl(int classId, Object first, Object second) {
        this.$r8$classId = classId;
        this.zza = first;
        this.zzb = second;
    }

    @Override
    public final ListenableFuture zza(Object input) {
        switch (this.$r8$classId) {
            case 0: {
                zziw client = (zziw) this.zza;
                zzgr request = (zzgr) input;
                ListenableFuture future = Preconditions.getFuture(new TintTypedArray(client, request, this.zzb, 12));
                com.google.android.gms.tasks.zzr task = request.zzb;
                zzzq mapper = zzzq.zza$7;
                // getClass() throws NullPointerException here if the request carries no task,
                // before any wrapping happens.
                task.getClass();
                return Preconditions.getFuture(new TintTypedArray(task, future, mapper, 14));
            }
            case 1: {
                zzaxs owner = (zzaxs) this.zza;
                DownloadCallback downloadCallback = (DownloadCallback) this.zzb;
                zzeh feature = (zzeh) input;
                owner.getClass();
                zzabh listener = new zzabh(owner, downloadCallback);
                zzgn service = owner.zzc;
                // Each call builds a fresh zzgs from the service's zzm and zzl(), so contexts are
                // never shared between downloads.
                zzgs context = new zzgs(new zzlx(service.zzm), service.zzl());
                // The service's zze() future feeds the zzge step, which then runs with
                // service.zzf; the status 1 or 2 branch below uses the same shape.
                return zzqn.zzf(service.zze(), new zzge(service, feature, listener, context), service.zzf);
            }
            default: {
                zziw client = (zziw) this.zza;
                zzel listener = (zzel) this.zzb;
                Integer status = (Integer) input;
                Executor executor = client.zzg$1;
                zzeh feature = client.zza;
                int statusValue = status;
                ListenableFuture future;
                // Example: status 3 logs "Feature <name> is downloaded and ready.", posts zzfr(1)
                // on the client's executor and returns zzqr.zza. Status 7 returns a failed future
                // with the message "Unexpected feature status: 7".
                if (statusValue != 0) {
                    if (statusValue != 1 && statusValue != 2) {
                        if (statusValue != 3) {
                            int length = String.valueOf(status).length();
                            new StringBuilder(length + 27);
                            future = zzqn.zzc(zzeb.zza(0, "Unexpected feature status: ".concat(String.valueOf(status)), null));
                        } else {
                            String featureName = feature.zza;
                            int length = featureName.length();
                            Log.i("zzfy", new StringBuilder(length + 33).append("Feature ").append(featureName)
                                    .append(" is downloaded and ready.").toString());
                            executor.execute(new zzfr(1));
                            future = zzqr.zza;
                        }
                    } else {
                        // Feature is downloadable or downloading: start the download through the service.
                        zzgn service = (zzgn) client.zze;
                        zzgs context = new zzgs(new zzlx(service.zzm), service.zzl());
                        future = zzqn.zzf(service.zze(), new zzge(service, feature, listener, context), service.zzf);
                    }
                } else {
                    // Status 0 posts zzfr(0) on the executor before returning a future failed with
                    // error code 0.
                    zzeb error = zzeb.zza(0, "Feature is unavailable.", null);
                    executor.execute(new zzfr(0));
                    future = zzqn.zzc(error);
                }
                return future;
            }
        }
    }
}
