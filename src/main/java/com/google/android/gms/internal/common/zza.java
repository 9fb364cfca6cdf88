package com.google.android.gms.internal.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the client-side binder proxies: requests carry the interface descriptor, and replies
 * are checked for a remote exception.
 */
public class zza implements IInterface {
    public final IBinder zza;
    public final String zzb;
    public final int $r8$classId;

    public zza(IBinder remote, String descriptor, int classId) {
        this.zza = remote;
        this.zzb = descriptor;
        this.$r8$classId = classId;
    }

    @Override
    public IBinder asBinder() {
        return zza;
    }

    /** A request parcel that starts with the interface descriptor. */
    public final Parcel zza() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(zzb);
        return parcel;
    }

    /**
     * Sends the request as transaction {@code code}, recycles it and returns the checked reply. A
     * RemoteException reaches the caller as it is, though the method does not declare it.
     */
    public final Parcel zzb(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            zza.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw this.<RuntimeException>rethrow(e);
        } finally {
            data.recycle();
        }
        return reply;
    }

    @SuppressWarnings("unchecked")
    private <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
