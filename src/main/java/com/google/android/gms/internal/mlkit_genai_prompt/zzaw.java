/*
 * Binder proxy for zzay: zze$1 obtains a parcel from the inherited zza() and sends it as
 * transaction code 2 with flag 1, passing no reply parcel.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzaw extends com.google.android.gms.internal.common.zza implements zzay {
    @Override
    public final void zze$1() throws RemoteException {
        Parcel parcel = zza();
        try {
            // one-way transaction 2
            zza.transact(2, parcel, null, 1);
        } finally {
            // Recycling sits in finally so the parcel goes back to the pool even when transact
            // throws RemoteException.
            parcel.recycle();
        }
    }

    public zzaw(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
