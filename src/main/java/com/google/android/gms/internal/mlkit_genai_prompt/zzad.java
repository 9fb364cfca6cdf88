/*
 * Carries the citation sources of a candidate across the binder as one safe-parcel object.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

/**
 * The citations of a candidate (id 1, a list of ParcelableIntStringPair).
 */
public final class zzad extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzad> CREATOR = new zzo(1);
    public final List zza;

    /**
     * The list is kept as given, not copied, so later changes to it show up in what is written.
     */
    public zzad(List citationSources) {
        this.zza = citationSources;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned here is handed to zzc after the list is written, which closes the
        // object around field 1.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeTypedList(parcel, 1, this.zza);
        Preconditions.zzc(parcel, header);
    }
}
