package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Base of the parcelables written in the SafeParcel layout (a header with id 20293, then one
 * header per field). None of them holds file descriptors as contents flags.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
