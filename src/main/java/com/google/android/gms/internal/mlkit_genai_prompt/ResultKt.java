/*
 * Each reader receives the header int its caller has already read. Variable-size readers record
 * the position after the size and return null for a zero size. Otherwise they read the value and
 * then seek to start plus size, so the next field is read from where the writer placed it.
 * Fixed-size readers instead require the exact size. A caller reads the object header with
 * validateObjectHeader, then reads and dispatches field headers up to the returned end, skipping
 * unknown ids, and finishes with ensureAtEnd.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads fields in the SafeParcel layout that androidx.core.util.Preconditions writes. Every
 * reader takes the field's header; a field whose size does not match its type is rejected.
 */
public final class ResultKt {
    private ResultKt() {
    }

    /** Reads the object header (id 20293) and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        // The size is read first so that start is the position after it, where the object's fields
        // begin, in both the short and the extended header form.
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // The cast keeps only the low 16 bits, which hold the id; the high bits hold the size.
        if ((char) header != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches an int overflow from a huge or negative size; end beyond dataSize
        // catches a size larger than the parcel.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** The size of the field whose header was just read. */
    public static int readSize(Parcel parcel, int header) {
        // If the high 16 bits are all set, the header uses the extended form and the size is in
        // the next int; otherwise those bits are the size. For example, 0x00040002 gives id 2 and
        // size 4, while 0xFFFF0003 reads its size from the following int.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /** Checks that the field has the given fixed size. */
    public static void zza(Parcel parcel, int header, int size) {
        zzb(parcel, readSize(parcel, header), size);
    }

    /** Checks a field size already read against the expected one. */
    public static void zzb(Parcel parcel, int fieldSize, int size) {
        if (fieldSize != size) {
            throw new BadParcelableException("Expected size " + size + " got " + fieldSize + " (0x" + Integer.toHexString(fieldSize) + ")");
        }
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        // readSize consumes the extra size int of an extended header first, so the skip starts at
        // the payload.
        parcel.setDataPosition(parcel.dataPosition() + readSize(parcel, header));
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        // Fails when the fields read went past, or stopped short of, the end the object header
        // declared.
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    public static int readInt(Parcel parcel, int header) {
        zza(parcel, header, 4);
        return parcel.readInt();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        zza(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static float readFloat(Parcel parcel, int header) {
        zza(parcel, header, 4);
        return parcel.readFloat();
    }

    public static long readLong(Parcel parcel, int header) {
        zza(parcel, header, 8);
        return parcel.readLong();
    }

    /** Null when the field is empty. */
    public static Long readLongObject(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // An empty field reads as null; any other size must be exactly 8 bytes.
        if (size == 0) {
            return null;
        }
        zzb(parcel, size, 8);
        return parcel.readLong();
    }

    public static IBinder readIBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder binder = parcel.readStrongBinder();
        // Seeking to start plus size, rather than trusting the position after the read, keeps the
        // following fields aligned.
        parcel.setDataPosition(start + size);
        return binder;
    }

    public static String createString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static byte[] createByteArray(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] value = parcel.createByteArray();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static int[] createIntArray(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        int[] value = parcel.createIntArray();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<Integer> createIntegerList(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        // The element count comes first, matching writeIntegerList, followed by one int per
        // element.
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            list.add(parcel.readInt());
        }
        parcel.setDataPosition(start + size);
        return list;
    }

    public static ArrayList<String> createStringList(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> list = parcel.createStringArrayList();
        parcel.setDataPosition(start + size);
        return list;
    }

    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        // Reads the count and the per-item presence ints that writeTypedList in Preconditions
        // writes.
        ArrayList<T> list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return list;
    }
}
