package androidx.appcompat.widget;

import android.os.RemoteException;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.internal.mlkit_genai_prompt.zzay;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgr;
import com.google.android.gms.internal.mlkit_genai_prompt.zzhv;
import com.google.android.gms.internal.mlkit_genai_prompt.zziw;
import com.google.android.gms.internal.mlkit_genai_prompt.zzmu;
import com.google.android.gms.internal.mlkit_genai_prompt.zzqe;
import com.google.android.gms.internal.mlkit_genai_prompt.zzzo;
import com.google.android.gms.tasks.zzr;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Several helpers of the prompt client under one name; $r8$classId picks the role. 12 runs a
 * generate request on a prepared session (client, session, request) and completes with its
 * result. 14 passes on the outcome of a service call (disconnect task, future, error supplier),
 * or fails it with the supplier's error when the connection is lost first. 10 and 11 collect the
 * fields of a telemetry record in mContext, mWrapped and mTypedValue.
 */
public final class TintTypedArray implements CallbackToFutureAdapter.Resolver<Object> {
    public final int $r8$classId;
    public final Object zza;
    public final Object zzb;
    public final Object zzc;
    public Object mContext;
    public Object mWrapped;
    public Object mTypedValue;

    public TintTypedArray(Object first, Object second, Object third, int classId) {
        this.$r8$classId = classId;
        this.zza = first;
        this.zzb = second;
        this.zzc = third;
    }

    public TintTypedArray(int classId) {
        this(null, null, null, classId);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        if (this.$r8$classId == 12) {
            zziw client = (zziw) this.zza;
            zzgr session = (zzgr) this.zzb;
            zzay cancellation = client.zzh(session.zza, (zzhv) this.zzc, new zzzo(completer));
            if (cancellation != null) {
                completer.addCancellationListener(() -> {
                    try {
                        cancellation.zze$1();
                    } catch (RemoteException e) {
                        Log.w("PromptServiceClient", "Failed to cancel the inference", e);
                    }
                }, zzqe.INSTANCE);
            }
            return "inference";
        }
        zzr disconnected = (zzr) this.zza;
        ListenableFuture future = (ListenableFuture) this.zzb;
        zzmu error = (zzmu) this.zzc;
        future.addListener(() -> {
            try {
                completer.set(Futures.getDone(future));
            } catch (ExecutionException e) {
                completer.setException(e.getCause());
            } catch (CancellationException e) {
                completer.setCancelled();
            }
        }, zzqe.INSTANCE);
        disconnected.zzb(() -> completer.setException((Throwable) error.zza()), zzqe.INSTANCE);
        completer.addCancellationListener(() -> future.cancel(true), zzqe.INSTANCE);
        return "service call";
    }
}
