/*
 * Carries two ints and two strings across an Android Parcel, built on AbstractSafeParcelable.
 * writeToParcel takes a position from zzb, writes the ints under ids 1 and 2 and the strings under
 * ids 3 and 4, then hands that position to zzc.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableIntStringPair extends AbstractSafeParcelable {
    /**
     * Android looks up a static field named exactly CREATOR to rebuild Parcelable objects, so it
     * must keep that name.
     */
    public static final Parcelable.Creator<ParcelableIntStringPair> CREATOR = new zzo(2);
    public final int firstInt;
    public final String firstString;
    public final int secondInt;
    public final String secondString;

    /**
     * The arguments come strings first and ints second, but the parcel ids put the ints first, so
     * callers must keep the argument order straight.
     */
    public ParcelableIntStringPair(String firstString, String secondString, int firstInt, int secondInt) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.firstString = firstString;
        this.secondString = secondString;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // headerPosition is held until all four fields are written and then passed to zzc, so
        // every field write sits between these two calls.
        int headerPosition = Preconditions.zzb(parcel, 20293);
        // Each int is preceded by a zza call carrying its field id and the constant 4; the strings
        // go through writeString instead.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.firstInt);
        Preconditions.zza(parcel, 2, 4);
        parcel.writeInt(this.secondInt);
        Preconditions.writeString(parcel, 3, this.firstString);
        Preconditions.writeString(parcel, 4, this.secondString);
        Preconditions.zzc(parcel, headerPosition);
    }
}
