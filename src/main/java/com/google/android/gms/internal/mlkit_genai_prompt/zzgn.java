package com.google.android.gms.internal.mlkit_genai_prompt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.tasks.zzr;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the on-device model service. It binds to the service at {@link #zzd}, whose
 * binder is a service provider: transaction 1 hands it an IAiCoreServiceProviderCallback (zzgk),
 * which receives the IAICoreService. The connection is made on first use and again after it is
 * lost.
 */
public final class zzgn implements zzdv {
    /** Where the client looks for the service. */
    public static final ComponentName zzd = new ComponentName("com.google.android.apps.aicore",
            "com.google.android.apps.aicore.service.AiCoreService");
    static final String PROVIDER = "com.google.android.apps.aicore.aidl.IAiCoreServiceProvider";
    private static zzgn instance;

    /** Service calls and their steps run here. */
    public final zzqw zzf;
    /** Events for the callers run here, in order. */
    public final java.util.concurrent.Executor zzg;
    /** Whether a feature that is not on the device yet is downloaded before it is used. */
    public boolean zzl = true;
    /** The clock service calls are timed with. */
    public final zzmh zzm = new zzmh();
    /** The error a call ends with when the service goes away. */
    public final zzzq zzq = zzzq.zza$8;
    private final Context context;
    private zzpw$zzf connection;
    private zzr disconnected;
    private ServiceConnection binding;

    private zzgn(Context context) {
        this.context = context;
        ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "aicore-client");
            thread.setDaemon(true);
            return thread;
        });
        this.zzf = new zzqw(pool);
        // One at a time and in the order they arrive, so a download's progress never comes after
        // its end.
        this.zzg = MoreExecutors.newSequentialExecutor(pool);
    }

    /** The connection of the process. */
    public static synchronized zzgn zzb(Context context) {
        if (instance == null) {
            instance = new zzgn(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Whether the service was already connected when a call starts. */
    public final synchronized boolean zzl() {
        return connection != null && connection.isDone() && !failed(connection) && !disconnected.zzc();
    }

    /** The future of the connection (a zzeg); binds to the service when there is none. */
    public final synchronized zzpw$zzf zze() {
        if (connection != null && !disconnected.zzc() && !failed(connection)) {
            return connection;
        }
        zzpw$zzf attempt = new zzpw$zzf();
        zzr lost = new zzr();
        connection = attempt;
        disconnected = lost;
        if (binding != null) {
            try {
                context.unbindService(binding);
            } catch (IllegalArgumentException ignored) {
            }
        }
        binding = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder provider) {
                zzgl target = new zzgl(attempt, lost);
                if (provider == null) {
                    target.zzg(zzeb.zze(601, "AiCore service is not connected. The service returned no binder.", null));
                    return;
                }
                try {
                    provider.linkToDeath(() -> lost(lost, attempt), 0);
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(PROVIDER);
                        data.writeStrongBinder(new zzgk(target));
                        provider.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                } catch (RemoteException | RuntimeException e) {
                    target.zzg(new zzeb(1, 601, "AiCore service is not connected. Service provider failure: " + e, e, null));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                lost(lost, attempt);
            }
        };
        boolean bound;
        try {
            bound = context.bindService(new Intent().setComponent(zzd), binding, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w("AiCoreClient", "Binding to the service was refused", e);
            bound = false;
        }
        if (!bound) {
            attempt.zzb(zzeb.zze(601, "AiCore service is not connected. The service is not available.", null));
        }
        return attempt;
    }

    /** Runs the converter against the service once connected; failures become zzeb errors. */
    public final ListenableFuture zzy(int type, int featureId, zzgm converter, String errorMessage) {
        zzgs context = new zzgs(new zzlx(zzm), zzl());
        ListenableFuture service = zzqn.zzb(zze(), connected -> ((zzeg) connected).zza, zzqe.INSTANCE);
        return zzqn.zzf(service, new zzgg(this, converter, featureId, type, context, errorMessage), zzf);
    }

    private synchronized void lost(zzr lost, zzpw$zzf attempt) {
        if (!attempt.isDone()) {
            attempt.zzb(zzq.zza());
        }
        lost.zza();
    }

    private static boolean failed(zzpw$zzf future) {
        if (!future.isDone()) {
            return false;
        }
        try {
            future.get();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
