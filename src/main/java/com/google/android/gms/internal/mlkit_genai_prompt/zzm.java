package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reading helpers for binder transactions: typed parcelables and the end-of-data check.
 */
public final class zzm {
    public static int $r8$clinit;

    private zzm() {
    }

    /** A parcelable written as a presence int and its fields; null when the int is 0. */
    public static <T> T zza(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /** Fails when the transaction carries data that was not read. */
    public static void zzc(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
