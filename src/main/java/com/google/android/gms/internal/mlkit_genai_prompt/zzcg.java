/*
 * Carries a list of items, a file descriptor, an int, an optional callback and a flag through a
 * Parcel. The first constructor takes a raw IBinder and turns it into a callback; the second takes
 * a zzhh stub and derives the flag from whether one was given. writeToParcel sends the callback
 * back out as its binder.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;

public final class zzcg extends AbstractSafeParcelable implements zzac {
    public static final Parcelable.Creator<zzcg> CREATOR = new zzo(12);

    public final zzof zza;

    public final ParcelFileDescriptor zzb;

    public final zzbg zzd;

    public final boolean zze;

    public final int zzc;

    /**
     * A null items list falls back to zzpa.zza instead of going through zzof.zzq.
     */
    public zzcg(ArrayList items, ParcelFileDescriptor fileDescriptor, int value, IBinder callbackBinder, boolean hasCallback) {
        zzof list;
        zzbg callback;
        if (items == null) {
            int init = zzof.$r8$clinit;
            list = zzpa.zza;
        } else {
            list = zzof.zzq(items);
        }
        this.zza = list;
        this.zzb = fileDescriptor;
        if (callbackBinder == null) {
            callback = null;
        } else {
            // queryLocalInterface returns the object itself when it lives in this process and
            // implements that descriptor, so such a callback is used directly with no proxy.
            IInterface queryLocalInterface = callbackBinder.queryLocalInterface("com.google.android.apps.aicore.aidl.IInferenceStateCallback");
            if (queryLocalInterface instanceof zzbg) {
                callback = (zzbg) queryLocalInterface;
            } else {
                // Remote binder: wrap it in a proxy.
                callback = new zzbe(callbackBinder, "com.google.android.apps.aicore.aidl.IInferenceStateCallback", 1);
            }
        }
        this.zzd = callback;
        this.zze = hasCallback;
        this.zzc = value;
    }

    /**
     * Here zze is true exactly when a stub is passed, and items goes straight to zzof.zzq with no
     * null branch.
     */
    public zzcg(ArrayList items, ParcelFileDescriptor fileDescriptor, int value, zzhh callbackStub) {
        this.zza = zzof.zzq(items);
        this.zzb = fileDescriptor;
        this.zzc = value;
        this.zzd = callbackStub;
        this.zze = callbackStub != null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        Preconditions.writeTypedList(parcel, 1, this.zza);
        Preconditions.writeParcelable(parcel, 2, this.zzb, flags);
        // Id 3 carries zzc, written before the callback and flag although it is declared after
        // them.
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zzc);
        IInterface callback = this.zzd;
        // An absent callback is written as a null binder.
        Preconditions.writeIBinder(parcel, 4, callback == null ? null : callback.asBinder());
        Preconditions.zza(parcel, 5, 4);
        parcel.writeInt(this.zze ? 1 : 0);
        Preconditions.zzc(parcel, headerPosition);
    }
}
