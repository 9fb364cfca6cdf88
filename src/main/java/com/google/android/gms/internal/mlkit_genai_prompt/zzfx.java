/*
 * Binder stub that settles the completer held in the volatile zza field, with feature metadata or
 * an error. Transaction 1 unparcels a zzaj and completes the future with it. Transaction 2
 * unparcels a zzr and passes it to zzc. Other codes return false. Every completion clears zza, so
 * a callback that arrives while zza is null is ignored.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.internal.base.zab;

public final class zzfx extends zab {
    public volatile CallbackToFutureAdapter.Completer zza;

    public zzfx(String descriptor, int i) {
        super(descriptor, i);
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            zzr error = (zzr) zzm.zza(data, zzr.CREATOR);
            zzm.zzc(data);
            zzc(error);
        } else {
            zzaj metadata = (zzaj) zzm.zza(data, zzaj.CREATOR);
            zzm.zzc(data);
            CallbackToFutureAdapter.Completer completer = this.zza;
            if (completer != null) {
                // A reply that carries no metadata still fails the future, with code 7, instead of
                // completing it with null.
                if (metadata == null) {
                    completer.setException(new zzeb(7, 0, "Failed to get metadata: metadata is null.", null, null));
                    this.zza = null;
                } else {
                    completer.set(metadata);
                    this.zza = null;
                }
            }
        }
        reply.writeNoException();
        return true;
    }

    public final void zzc(zzr error) {
        CallbackToFutureAdapter.Completer completer = this.zza;
        if (completer == null) {
            return;
        }
        try {
            // A missing zzr still fails the future, falling back to the generic code 7 and the
            // message "Failed to get metadata.".
            if (error != null) {
                completer.setException(new zzeb(error.zza, error.zzb, error.getMessage(), null, error.zzd));
            } else {
                completer.setException(new zzeb(7, 0, "Failed to get metadata.", null, null));
            }
        } finally {
            // Clearing zza in finally means the completer is dropped even if setException throws.
            this.zza = null;
        }
    }
}
