package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.Parcel;

/**
 * This is a client-side binder proxy. The descriptor string must match the one the remote service
 * checks, or transactions are rejected.
 */
public final class zzao extends com.google.android.gms.internal.common.zza implements zzaq {
    public zzao(IBinder binder) {
        super(binder, "com.google.android.apps.aicore.aidl.IAICoreService", 1);
    }

    // Sends the request and callback binder as transaction 12 and returns the int from the reply.
    public final int zzh(zzn request, zzlt callback) {
        Parcel parcel = zza();
        // Reading this static field forces zzm to initialize before the parcel is filled. The
        // value itself is unused.
        int i = zzm.$r8$clinit;
        // The 1 marks a non-null parcelable. The receiver reads this flag before the request
        // fields, so the order must stay.
        parcel.writeInt(1);
        request.writeToParcel(parcel, 0);
        // The callback binder follows the request. The service must read the values in this same
        // order.
        parcel.writeStrongBinder(callback);
        Parcel reply = zzb(parcel, 12);
        int readInt = reply.readInt();
        // The reply is recycled only after its int is read. Reading it afterward would be invalid.
        reply.recycle();
        return readInt;
    }
}
