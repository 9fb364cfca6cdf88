/*
 * Moves a string, two floats, an int, a Bundle, a zzad parcelable and a typed list through a
 * Parcel, written as ids 1 to 7.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class zzci extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzci> CREATOR = new zzo(13);

    public final String zzc;

    public final float zzd;

    public final int zza;

    public final float zze;

    public final Bundle zzb;

    public final zzad zzf;

    public final List zzg;

    /**
     * The items reference is kept, not copied, so later changes to the caller's ArrayList show
     * through zzg.
     */
    public zzci(String text, float floatValue, int intValue, float secondFloatValue, Bundle extras, zzad itemList, ArrayList items) {
        this.zzc = text;
        this.zzd = floatValue;
        this.zza = intValue;
        this.zze = secondFloatValue;
        this.zzb = extras;
        this.zzf = itemList;
        this.zzg = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = Preconditions.zzb(parcel, 20293);
        // Ids follow the constructor's argument order, not field declaration order: zzc is id 1,
        // zza id 3, zzb id 5.
        Preconditions.writeString(parcel, 1, this.zzc);
        // Each float and int is preceded by a zza call with its id and size 4.
        Preconditions.zza(parcel, 2, 4);
        parcel.writeFloat(this.zzd);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zza);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeFloat(this.zze);
        Preconditions.writeBundle(parcel, 5, this.zzb);
        Preconditions.writeParcelable(parcel, 6, this.zzf, flags);
        Preconditions.writeTypedList(parcel, 7, this.zzg);
        Preconditions.zzc(parcel, headerPosition);
    }
}
