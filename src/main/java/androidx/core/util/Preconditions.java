package androidx.core.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Writes fields in the SafeParcel layout: every field starts with an int header holding its id
 * in the low 16 bits and its size in the high 16 bits, or 0xFFFF there and the size in the next
 * int. Null values are left out. Also starts the futures of the prompt client's resolvers.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Writes the header of a field of the given fixed size (4 or 8 bytes). */
    public static void zza(Parcel parcel, int id, int size) {
        parcel.writeInt((size << 16) | id);
    }

    /** Starts a field of variable size; returns the position to hand to {@link #zzc}. */
    public static int zzb(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends a field started by {@link #zzb}, writing its size. */
    public static void zzc(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) return;
        int start = zzb(parcel, id);
        parcel.writeString(value);
        zzc(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) return;
        int start = zzb(parcel, id);
        value.writeToParcel(parcel, flags);
        zzc(parcel, start);
    }

    /** Writes the count, then each item as a presence int and its fields. */
    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> list) {
        if (list == null) return;
        int start = zzb(parcel, id);
        parcel.writeTypedList(list);
        zzc(parcel, start);
    }

    public static void writeStringList(Parcel parcel, int id, List<String> list) {
        if (list == null) return;
        int start = zzb(parcel, id);
        parcel.writeStringList(list);
        zzc(parcel, start);
    }

    public static void writeIntegerList(Parcel parcel, int id, List<Integer> list) {
        if (list == null) return;
        int start = zzb(parcel, id);
        parcel.writeInt(list.size());
        for (Integer value : list) {
            parcel.writeInt(value);
        }
        zzc(parcel, start);
    }

    public static void writeLongObject(Parcel parcel, int id, Long value) {
        if (value == null) return;
        zza(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        if (value == null) return;
        int start = zzb(parcel, id);
        parcel.writeBundle(value);
        zzc(parcel, start);
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value) {
        if (value == null) return;
        int start = zzb(parcel, id);
        parcel.writeStrongBinder(value);
        zzc(parcel, start);
    }

    /** The future the resolver completes. */
    public static <T> ListenableFuture<T> getFuture(CallbackToFutureAdapter.Resolver<T> resolver) {
        return CallbackToFutureAdapter.getFuture(resolver);
    }
}
