/*
 * Decodes one zzdi from a Bundle entry holding the bytes of a marshalled Parcel; zzdi.zzi calls it
 * once per key to rebuild its map.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class zzdh {
    /**
     * str must name a byte-array entry, since getByteArray gives null for any other key and
     * bytes.length is read unguarded.
     */
    public static final zzdi zza(String str, Bundle bundle) {
        Parcelable.Creator<zzdi> creator = zzdi.CREATOR;
        byte[] bytes = bundle.getByteArray(str);
        // Unmarshal the stored bytes into a fresh parcel and read the value back.
        Parcel parcel = Parcel.obtain();
        zzac value;
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before the creator reads.
            parcel.setDataPosition(0);
            value = creator.createFromParcel(parcel);
        } finally {
            // Runs even when createFromParcel throws, so the obtained parcel always goes back to
            // the pool.
            parcel.recycle();
        }
        // The creator result is held as zzac and narrowed back to zzdi here.
        return (zzdi) value;
    }
}
