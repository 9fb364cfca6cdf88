/*
 * Rebuilds parcelable objects from an Android Parcel using one Parcelable.Creator. Its $r8$classId
 * is fixed at construction and picks one of 28 target classes in both createFromParcel and
 * newArray. Every createFromParcel branch runs the same sequence: ResultKt.validateObjectHeader
 * yields an end position, and a loop reads one header int per field and dispatches on its low 16
 * bits to a typed ResultKt reader. Absent fields keep their local defaults, ResultKt.ensureAtEnd
 * is called, and the collected values go to the target constructor. Many targets hold other
 * targets, read through those classes' CREATOR objects, so one read can descend through several
 * levels.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.util.ArrayList;


// One creator shared by several parcelable classes; $r8$classId selects which class is read.
public final class zzo implements Parcelable.Creator {
    /**
     * Selects the target class for both methods. Values 0 through 26 each map to one class, and
     * any other value, negative ones included, falls to the default branches, which build zzr
     * objects and zzr arrays. Being final, it ties an instance to one class for its whole life,
     * and a new class needs the same number added to both switches.
     */
    public final int $r8$classId;

    /**
     * Stores the selector without checking its range, so a value such as 27 or -1 is not rejected
     * here but makes both methods produce zzr.
     */
    public zzo(int classId) {
        this.$r8$classId = classId;
    }

    /**
     * Returns the rebuilt object as plain Object, so callers cast it to the class chosen by
     * $r8$classId. There is no try or catch anywhere below, so any exception thrown by a ResultKt
     * reader or a target constructor reaches the caller unchanged.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Each branch keeps one local per field id holding that field's absent-value default,
        // loops until the parcel position reaches the end position, and only then calls the
        // constructor. Field order in the parcel therefore does not matter: id 2 arriving before
        // id 1 gives the same object as id order. A repeated id overwrites the earlier value, so
        // id 3 read as 5 and then as 9 leaves 9.
        switch (this.$r8$classId) {
            // zzn layout: strings at ids 1, 2 and 8 and ints at ids 3 to 7 and 9. A parcel
            // carrying only id 1 yields null for the other two strings and 0 for all six ints.
            case 0: {
                // The returned int is used only as an end position, both as the loop bound and as
                // the argument to ensureAtEnd. It is captured before any field is read, so it
                // stays fixed while the readers move the parcel position forward.
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                String field2 = null;
                String field8 = null;
                int field3 = 0;
                int field4 = 0;
                int field5 = 0;
                int field6 = 0;
                int field7 = 0;
                int field9 = 0;
                // When an object carries no fields, the position already sits at the end, so the
                // body never runs and the constructor receives every default.
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    // Casting to char keeps only the low 16 bits, and only those choose the
                    // branch: a header of 0x00080003 selects id 3. The full int, upper bits
                    // included, is still handed to the chosen reader as its second argument.
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.createString(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.createString(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 5:
                            field5 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 6:
                            field6 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 7:
                            field7 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 8:
                            field8 = ResultKt.createString(parcel, readInt);
                            break;
                        case 9:
                            field9 = ResultKt.readInt(parcel, readInt);
                            break;
                        // An id with no case here goes to skipUnknownField along with its header;
                        // none of the locals change, and the loop continues with the next header.
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                // Runs once the position is no longer below the end, with the same end value the
                // loop used, and the object is built only after this call returns.
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // Arguments follow id order 1 through 9, so the strings from ids 1, 2 and 8 sit at
                // argument positions 1, 2 and 8 and the constructor's parameter list must match
                // that sequence.
                zzn result = new zzn(field1, field2, field3, field4, field5, field6, field7, field8, field9);
                return result;
            }
            // zzad layout: one list field at id 1 whose elements are read through
            // ParcelableIntStringPair.CREATOR. If id 1 is absent, the constructor gets null rather
            // than an empty list.
            case 1: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    // Single-field layouts test the id with one if instead of a switch, so every
                    // other id, 0 included, is skipped.
                    if (((char) readInt) == 1) {
                        // createTypedList is given the element creator, and its result lands in a
                        // raw ArrayList, so the element type is not checked at compile time.
                        field1 = ResultKt.createTypedList(parcel, readInt, ParcelableIntStringPair.CREATOR);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzad result = new zzad(field1);
                return result;
            }
            // ParcelableIntStringPair layout: ints at ids 1 and 2 and strings at ids 3 and 4.
            // Absent ints stay 0 and absent strings stay null.
            case 2: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field3 = null;
                String field4 = null;
                int field1 = 0;
                int field2 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 3) {
                        field3 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId != 4) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field4 = ResultKt.createString(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // The constructor takes the two strings (ids 3 and 4) before the two ints (ids 1
                // and 2), which is not id order. Keep this mapping in step with ParcelableIntStringPair if either
                // side changes.
                ParcelableIntStringPair result = new ParcelableIntStringPair(field3, field4, field1, field2);
                return result;
            }
            // ResultParcel layout: an int at id 1 plus two nested objects, a zzbu at id 2 and a
            // zzr at id 3. Each is read through its class's CREATOR and cast back, and each stays
            // null when its id is absent.
            case 3: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                zzr field3 = null;
                zzbu field2 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 2) {
                        // The cast expects zzbu.CREATOR to return a zzbu; any other type would
                        // fail here with ClassCastException before the loop continues.
                        field2 = (zzbu) ResultKt.createParcelable(parcel, readInt, zzbu.CREATOR);
                    } else if (fieldId != 3) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field3 = (zzr) ResultKt.createParcelable(parcel, readInt, zzr.CREATOR);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // Arguments go in id order (int, then zzbu, then zzr), even though the locals are
                // declared with field3 ahead of field2.
                ResultParcel result = new ResultParcel(field1, field2, field3);
                return result;
            }
            // zzaj layout: integer lists at ids 1 and 4, a string list at id 2, a nested zzcr at
            // id 3 and an int at id 5.
            case 4: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                ArrayList field2 = null;
                zzcr field3 = null;
                ArrayList field4 = null;
                int field5 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createIntegerList(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.createStringList(parcel, readInt);
                    } else if (fieldId == 3) {
                        field3 = (zzcr) ResultKt.createParcelable(parcel, readInt, zzcr.CREATOR);
                    } else if (fieldId == 4) {
                        // Ids 1 and 4 use the same reader and type, so only the id decides which
                        // list is which, and a parcel that swaps them swaps the lists without any
                        // error.
                        field4 = ResultKt.createIntegerList(parcel, readInt);
                    } else if (fieldId != 5) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field5 = ResultKt.readInt(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzaj result = new zzaj(field1, field2, field3, field4, field5);
                return result;
            }
            // zzam layout: strings at ids 1 and 2 and a Bundle at id 3.
            case 5: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                String field2 = null;
                Bundle field3 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId != 3) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field3 = ResultKt.createBundle(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // The Bundle from id 3 is passed first, followed by the strings from ids 1 and 2.
                // This argument order follows the constructor's parameters, not the id numbers.
                zzam result = new zzam(field3, field1, field2);
                return result;
            }
            // zzbr layout: a single nested zzct at id 1, read through zzct.CREATOR, or null when
            // absent.
            case 6: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                zzct field1 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = (zzct) ResultKt.createParcelable(parcel, readInt, zzct.CREATOR);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzbr result = new zzbr(field1);
                return result;
            }
            // zzbu is the widest layout here, with 68 values under ids 1 to 48 and 50 to 69. It
            // mixes ints, longs, a boolean, two doubles, a float, several byte arrays, an int
            // array, a long array and a string. Most locals default to 0 or null, but the ones
            // seeded otherwise pass that seed to the constructor whenever their id is absent.
            case 7: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                int field4 = 0;
                long field5 = 0;
                int field6 = 0;
                int field7 = 0;
                int field8 = 0;
                long field9 = 0;
                long field10 = 0;
                long field11 = 0;
                long field12 = 0;
                long field13 = 0;
                long field14 = 0;
                int field15 = 0;
                int field16 = 0;
                int field17 = 0;
                int field18 = 0;
                boolean field19 = false;
                int field20 = 0;
                long field21 = 0;
                double field22 = 0.0d;
                double field23 = 0.0d;
                int field24 = 0;
                float field25 = 0.0f;
                byte[] field26 = null;
                int field27 = 0;
                int field28 = 0;
                long field29 = 0;
                long field30 = 0;
                // Unlike its neighbours, field31 starts at -1, so a parcel without id 31 gives -1
                // rather than 0. field37, field45, field63 and field64 follow the same rule.
                int field31 = -1;
                int field32 = 0;
                int field33 = 0;
                int field34 = 0;
                int field35 = 0;
                int field36 = 0;
                int field37 = -1;
                int field38 = 0;
                long field39 = 0;
                long field40 = 0;
                int[] field41 = null;
                int field42 = 0;
                // Without id 43, the constructor receives this literal rather than null; when id
                // 43 is present, the value read for it replaces the literal.
                String field43 = "unknown";
                byte[] field44 = null;
                int field45 = -1;
                long field46 = 0;
                byte[] field47 = null;
                int field48 = 0;
                long[] field50 = null;
                long field51 = 0;
                long field52 = 0;
                int field53 = 0;
                int field54 = 0;
                long field55 = 0;
                long field56 = 0;
                byte[] field57 = null;
                byte[] field58 = null;
                long field59 = 0;
                int field60 = 0;
                long field61 = 0;
                int field62 = 0;
                long field63 = -1;
                long field64 = -1;
                byte[] field65 = null;
                int field66 = 0;
                int field67 = 0;
                int field68 = 0;
                int field69 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 5:
                            field5 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 6:
                            field6 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 7:
                            field7 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 8:
                            field8 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 9:
                            field9 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 10:
                            field10 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 11:
                            field11 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 12:
                            field12 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 13:
                            field13 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 14:
                            field14 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 15:
                            field15 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 16:
                            field16 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 17:
                            field17 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 18:
                            field18 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 19:
                            field19 = ResultKt.readBoolean(parcel, readInt);
                            break;
                        case 20:
                            field20 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 21:
                            field21 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 22:
                            // The doubles at ids 22 and 23 skip the typed readers. The header and
                            // 8, the byte width of a double, go to ResultKt.zza, and the value is
                            // then read directly with Parcel.readDouble.
                            ResultKt.zza(parcel, readInt, 8);
                            field22 = parcel.readDouble();
                            break;
                        case 23:
                            ResultKt.zza(parcel, readInt, 8);
                            field23 = parcel.readDouble();
                            break;
                        case 24:
                            field24 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 25:
                            field25 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 26:
                            field26 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case 27:
                            field27 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 28:
                            field28 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 29:
                            field29 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 30:
                            field30 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 31:
                            field31 = ResultKt.readInt(parcel, readInt);
                            break;
                        // Labels from 32 upward are written as characters whose codes equal the
                        // ids, matching the char the switch tests: ' ' is 32, '0' is 48 and 'E' is
                        // 69.
                        case ' ':
                            field32 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '!':
                            field33 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '\"':
                            field34 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '#':
                            field35 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '$':
                            field36 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '%':
                            field37 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '&':
                            field38 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '\'':
                            field39 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '(':
                            field40 = ResultKt.readLong(parcel, readInt);
                            break;
                        case ')':
                            field41 = ResultKt.createIntArray(parcel, readInt);
                            break;
                        case '*':
                            field42 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '+':
                            field43 = ResultKt.createString(parcel, readInt);
                            break;
                        case ',':
                            field44 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case '-':
                            field45 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '.':
                            field46 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '/':
                            field47 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case '0':
                            field48 = ResultKt.readInt(parcel, readInt);
                            break;
                        // No label exists for '1', which is id 49, so a field with that id reaches
                        // the default branch and is skipped. The constructor call has no slot for
                        // it either, going straight from field48 to field50.
                        case '2':
                            // Long array: an empty field means null; otherwise skip past the field after reading it
                            int readSize = ResultKt.readSize(parcel, readInt);
                            // The position is taken after readSize returns, so the jump at the end
                            // of this case is measured from this point and not from the header.
                            int dataPosition = parcel.dataPosition();
                            // With size 0 nothing is read and the array stays null, so an empty
                            // field and an absent id 50 give the same null.
                            if (readSize == 0) {
                                field50 = null;
                                break;
                            }
                            field50 = parcel.createLongArray();
                            // Jumping to the start plus the size lands exactly at the field's end,
                            // whatever createLongArray consumed. For example, data starting at 200
                            // with readSize 28 puts the next header read at 228.
                            parcel.setDataPosition(dataPosition + readSize);
                            break;
                        case '3':
                            field51 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '4':
                            field52 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '5':
                            field53 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '6':
                            field54 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '7':
                            field55 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '8':
                            field56 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '9':
                            field57 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case ':':
                            field58 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case ';':
                            field59 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '<':
                            field60 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '=':
                            field61 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '>':
                            field62 = ResultKt.readInt(parcel, readInt);
                            break;
                        case '?':
                            field63 = ResultKt.readLong(parcel, readInt);
                            break;
                        case '@':
                            field64 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 'A':
                            field65 = ResultKt.createByteArray(parcel, readInt);
                            break;
                        case 'B':
                            field66 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 'C':
                            field67 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 'D':
                            field68 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 'E':
                            field69 = ResultKt.readInt(parcel, readInt);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // Arguments run field1 to field48 and then field50 to field69, 68 values in id
                // order. A new id has to be added here and to the constructor at the matching
                // position.
                zzbu result = new zzbu(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20, field21, field22, field23, field24, field25, field26, field27, field28, field29, field30, field31, field32, field33, field34, field35, field36, field37, field38, field39, field40, field41, field42, field43, field44, field45, field46, field47, field48, field50, field51, field52, field53, field54, field55, field56, field57, field58, field59, field60, field61, field62, field63, field64, field65, field66, field67, field68, field69);
                return result;
            }
            // zzbw layout: one ParcelFileDescriptor at id 1, read through the platform's
            // ParcelFileDescriptor.CREATOR, or null when absent.
            case 8: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ParcelFileDescriptor field1 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = (ParcelFileDescriptor) ResultKt.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzbw result = new zzbw(field1);
                return result;
            }
            // zzby layout: a ParcelFileDescriptor at id 1 and a string at id 2, passed to the
            // constructor in id order.
            case 9: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ParcelFileDescriptor field1 = null;
                String field2 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = (ParcelFileDescriptor) ResultKt.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                    } else if (fieldId != 2) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field2 = ResultKt.createString(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzby result = new zzby(field1, field2);
                return result;
            }
            // zzca layout: a byte array at id 1 and a string at id 2, passed in id order. Either
            // one is null when its id is absent.
            case 10: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                byte[] field1 = null;
                String field2 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createByteArray(parcel, readInt);
                    } else if (fieldId != 2) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field2 = ResultKt.createString(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzca result = new zzca(field1, field2);
                return result;
            }
            // zzcd layout: ids 1 to 12 hold two ints, a string, a Bitmap, two file descriptors, a
            // boolean and five nested objects. The nested zzby, zzca, zzdl, zzam and zzdr are the
            // same classes that cases 9, 10, 24, 5 and 26 of this switch produce.
            case 11: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                int field4 = 0;
                boolean field6 = false;
                String field2 = null;
                Bitmap field3 = null;
                ParcelFileDescriptor field5 = null;
                zzby field7 = null;
                zzca field8 = null;
                ParcelFileDescriptor field9 = null;
                zzdl field10 = null;
                zzam field11 = null;
                zzdr field12 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.createString(parcel, readInt);
                            break;
                        case 3:
                            // The Bitmap at id 3 comes through the platform Bitmap.CREATOR, so it
                            // is rebuilt from this same parcel before the next header is read.
                            field3 = (Bitmap) ResultKt.createParcelable(parcel, readInt, Bitmap.CREATOR);
                            break;
                        case 4:
                            field4 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 5:
                            field5 = (ParcelFileDescriptor) ResultKt.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                            break;
                        case 6:
                            field6 = ResultKt.readBoolean(parcel, readInt);
                            break;
                        case 7:
                            field7 = (zzby) ResultKt.createParcelable(parcel, readInt, zzby.CREATOR);
                            break;
                        case 8:
                            field8 = (zzca) ResultKt.createParcelable(parcel, readInt, zzca.CREATOR);
                            break;
                        case 9:
                            // Ids 5 and 9 are both file descriptors read in the same way, so only
                            // the id separates their meaning and the order of the constructor
                            // arguments must keep them apart.
                            field9 = (ParcelFileDescriptor) ResultKt.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                            break;
                        case 10:
                            field10 = (zzdl) ResultKt.createParcelable(parcel, readInt, zzdl.CREATOR);
                            break;
                        case 11:
                            field11 = (zzam) ResultKt.createParcelable(parcel, readInt, zzam.CREATOR);
                            break;
                        case 12:
                            field12 = (zzdr) ResultKt.createParcelable(parcel, readInt, zzdr.CREATOR);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // All twelve values go in id order from 1 to 12.
                zzcd result = new zzcd(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12);
                return result;
            }
            // zzcg layout: a list of zzcd at id 1, a file descriptor at id 2, an int at id 3, a
            // binder at id 4 and a boolean at id 5.
            case 12: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                IBinder field4 = null;
                ParcelFileDescriptor field2 = null;
                int field3 = 0;
                boolean field5 = false;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createTypedList(parcel, readInt, zzcd.CREATOR);
                    } else if (fieldId == 2) {
                        field2 = (ParcelFileDescriptor) ResultKt.createParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                    } else if (fieldId == 3) {
                        field3 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 4) {
                        // readIBinder takes the header like the other readers, and the IBinder it
                        // returns is stored as is, with no interface lookup here.
                        field4 = ResultKt.readIBinder(parcel, readInt);
                    } else if (fieldId != 5) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field5 = ResultKt.readBoolean(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // The locals are declared out of id order but passed in id order 1 to 5.
                zzcg result = new zzcg(field1, field2, field3, field4, field5);
                return result;
            }
            // zzci layout: a string at id 1, floats at ids 2 and 4 around an int at id 3, a Bundle
            // at id 5, a nested zzad at id 6 and a list of zzdl at id 7.
            case 13: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                ArrayList field7 = null;
                Bundle field5 = null;
                zzad field6 = null;
                float field2 = 0.0f;
                float field4 = 0.0f;
                int field3 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.createString(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 5:
                            field5 = ResultKt.createBundle(parcel, readInt);
                            break;
                        case 6:
                            field6 = (zzad) ResultKt.createParcelable(parcel, readInt, zzad.CREATOR);
                            break;
                        case 7:
                            field7 = ResultKt.createTypedList(parcel, readInt, zzdl.CREATOR);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // Despite the scattered declarations, ids 1 to 7 are passed in order. The floats
                // from ids 2 and 4 share a type, so swapping them here would still compile and
                // would silently exchange their values.
                zzci result = new zzci(field1, field2, field3, field4, field5, field6, field7);
                return result;
            }
            // zzcl layout: 24 ids mixing lists, ints, floats, booleans, two binders, a string, a
            // Bundle and nested zzdf, zzcg, zzcw, zzdr and zzda objects.
            case 14: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                ArrayList field4 = null;
                IBinder field7 = null;
                IBinder field10 = null;
                String field13 = null;
                zzdr field23 = null;
                zzcg field18 = null;
                zzda field24 = null;
                zzcw field21 = null;
                Bundle field14 = null;
                zzdf field16 = null;
                int field3 = 0;
                int field5 = 0;
                boolean field8 = false;
                boolean field22 = false;
                // field20 is the only local in this branch that starts at a non-zero value, so
                // without id 20 the constructor receives 1.0f.
                float field20 = 1.0f;
                int field6 = 0;
                float field2 = 0.0f;
                int field9 = 0;
                int field11 = 0;
                int field12 = 0;
                int field15 = 0;
                int field17 = 0;
                int field19 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            // Id 1 reads a list of zzcd, the same element type zzcg holds at its
                            // own id 1, and id 18 holds a whole zzcg. One zzcl can therefore carry
                            // zzcd lists at two depths.
                            field1 = ResultKt.createTypedList(parcel, readInt, zzcd.CREATOR);
                            break;
                        case 2:
                            field2 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.createStringList(parcel, readInt);
                            break;
                        case 5:
                            field5 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 6:
                            field6 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 7:
                            field7 = ResultKt.readIBinder(parcel, readInt);
                            break;
                        case 8:
                            field8 = ResultKt.readBoolean(parcel, readInt);
                            break;
                        case 9:
                            field9 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 10:
                            field10 = ResultKt.readIBinder(parcel, readInt);
                            break;
                        case 11:
                            field11 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 12:
                            field12 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 13:
                            field13 = ResultKt.createString(parcel, readInt);
                            break;
                        case 14:
                            field14 = ResultKt.createBundle(parcel, readInt);
                            break;
                        case 15:
                            field15 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 16:
                            field16 = (zzdf) ResultKt.createParcelable(parcel, readInt, zzdf.CREATOR);
                            break;
                        case 17:
                            field17 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 18:
                            field18 = (zzcg) ResultKt.createParcelable(parcel, readInt, zzcg.CREATOR);
                            break;
                        case 19:
                            field19 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 20:
                            field20 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 21:
                            field21 = (zzcw) ResultKt.createParcelable(parcel, readInt, zzcw.CREATOR);
                            break;
                        case 22:
                            field22 = ResultKt.readBoolean(parcel, readInt);
                            break;
                        case 23:
                            field23 = (zzdr) ResultKt.createParcelable(parcel, readInt, zzdr.CREATOR);
                            break;
                        case 24:
                            field24 = (zzda) ResultKt.createParcelable(parcel, readInt, zzda.CREATOR);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // All 24 values go in id order. Many neighbouring ids share the int type (3, 5, 6,
                // 9, 11, 12, 15, 17 and 19), so a misplaced argument among them would still
                // compile.
                zzcl result = new zzcl(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20, field21, field22, field23, field24);
                return result;
            }
            // zzcn layout: lists of zzci at ids 1 and 4, a nested zzbu at id 2 and a zzcp at id 3.
            case 15: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                zzbu field2 = null;
                zzcp field3 = null;
                ArrayList field4 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        // Ids 1 and 4 both yield zzci lists through the same creator. Only the id
                        // tells them apart, and each list stays null if its id is absent.
                        field1 = ResultKt.createTypedList(parcel, readInt, zzci.CREATOR);
                    } else if (fieldId == 2) {
                        field2 = (zzbu) ResultKt.createParcelable(parcel, readInt, zzbu.CREATOR);
                    } else if (fieldId == 3) {
                        field3 = (zzcp) ResultKt.createParcelable(parcel, readInt, zzcp.CREATOR);
                    } else if (fieldId != 4) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field4 = ResultKt.createTypedList(parcel, readInt, zzci.CREATOR);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzcn result = new zzcn(field1, field2, field3, field4);
                return result;
            }
            // zzcp layout: a single string at id 1, null when absent.
            case 16: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = ResultKt.createString(parcel, readInt);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzcp result = new zzcp(field1);
                return result;
            }
            // zzcr layout: three longs at ids 1 to 3, each 0 when absent and passed in id order.
            case 17: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                long field1 = 0;
                long field2 = 0;
                long field3 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.readLong(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.readLong(parcel, readInt);
                    } else if (fieldId != 3) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field3 = ResultKt.readLong(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzcr result = new zzcr(field1, field2, field3);
                return result;
            }
            // zzct layout: ints at ids 1 to 3 followed by floats at ids 4 to 6, each 0 when absent
            // and passed in id order.
            case 18: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                float field4 = 0.0f;
                float field5 = 0.0f;
                float field6 = 0.0f;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 5:
                            field5 = ResultKt.readFloat(parcel, readInt);
                            break;
                        case 6:
                            field6 = ResultKt.readFloat(parcel, readInt);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzct result = new zzct(field1, field2, field3, field4, field5, field6);
                return result;
            }
            // zzcw layout: twenty ids in which most scalars are boxed as Boolean, Long or Double,
            // so an absent id leaves null rather than 0 or false. Only id 1 is a primitive int,
            // defaulting to 0.
            case 19: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                String field2 = null;
                String field3 = null;
                Boolean field4 = null;
                ArrayList field5 = null;
                zzcw field6 = null;
                Long field7 = null;
                Long field8 = null;
                ArrayList field9 = null;
                Long field10 = null;
                Long field11 = null;
                Double field12 = null;
                Double field13 = null;
                Long field14 = null;
                Long field15 = null;
                String field16 = null;
                ArrayList field17 = null;
                ArrayList field18 = null;
                String field19 = null;
                Bundle field20 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.createString(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.createString(parcel, readInt);
                            break;
                        case 4: {
                            // Nullable boolean: an empty field means null
                            int readSize = ResultKt.readSize(parcel, readInt);
                            if (readSize == 0) {
                                field4 = null;
                            } else {
                                // Unlike the double reads in zzbu, zzb here is given the size from
                                // readSize rather than the header, together with 4, the byte width
                                // of the int that follows.
                                ResultKt.zzb(parcel, readSize, 4);
                                // Any non-zero int becomes true: a stored 1 or 7 gives
                                // Boolean.TRUE, a stored 0 gives Boolean.FALSE, and a zero-size
                                // field gives null.
                                field4 = Boolean.valueOf(parcel.readInt() != 0);
                            }
                            break;
                        }
                        case 5:
                            field5 = ResultKt.createStringList(parcel, readInt);
                            break;
                        case 6:
                            // Id 6 holds another zzcw and id 17 a list of them, both read through
                            // zzcw.CREATOR, so zzcw values nest as deep as the parcel carries
                            // them.
                            field6 = (zzcw) ResultKt.createParcelable(parcel, readInt, zzcw.CREATOR);
                            break;
                        case 7:
                            // The long ids 7, 8, 10, 11, 14 and 15 go through readLongObject into
                            // boxed Long locals that start as null, so an absent id leaves null.
                            field7 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        case 8:
                            field8 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        case 9:
                            field9 = ResultKt.createStringList(parcel, readInt);
                            break;
                        case 10:
                            field10 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        case 11:
                            field11 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        // Ids 12 and 13 follow the same nullable pattern as id 4: size 0 gives
                        // null; otherwise zzb gets the size and 8, and one readDouble supplies the
                        // value.
                        case 12: {
                            int readSize = ResultKt.readSize(parcel, readInt);
                            if (readSize == 0) {
                                field12 = null;
                            } else {
                                ResultKt.zzb(parcel, readSize, 8);
                                field12 = Double.valueOf(parcel.readDouble());
                            }
                            break;
                        }
                        case 13: {
                            int readSize = ResultKt.readSize(parcel, readInt);
                            if (readSize == 0) {
                                field13 = null;
                            } else {
                                ResultKt.zzb(parcel, readSize, 8);
                                field13 = Double.valueOf(parcel.readDouble());
                            }
                            break;
                        }
                        case 14:
                            field14 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        case 15:
                            field15 = ResultKt.readLongObject(parcel, readInt);
                            break;
                        case 16:
                            field16 = ResultKt.createString(parcel, readInt);
                            break;
                        case 17:
                            field17 = ResultKt.createTypedList(parcel, readInt, zzcw.CREATOR);
                            break;
                        case 18:
                            field18 = ResultKt.createStringList(parcel, readInt);
                            break;
                        case 19:
                            field19 = ResultKt.createString(parcel, readInt);
                            break;
                        case 20:
                            field20 = ResultKt.createBundle(parcel, readInt);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // The twenty values go in id order from 1 to 20.
                zzcw result = new zzcw(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20);
                return result;
            }
            // zzcy layout: a single int at id 1, 0 when absent.
            case 20: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = ResultKt.readInt(parcel, readInt);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzcy result = new zzcy(field1);
                return result;
            }
            // zzda has the same layout as zzcy, a single int at id 1, yet builds a different
            // class; only the branch number decides which one.
            case 21: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = ResultKt.readInt(parcel, readInt);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzda result = new zzda(field1);
                return result;
            }
            // zzdf layout: a single boolean at id 1, false when absent.
            case 22: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                boolean field1 = false;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = ResultKt.readBoolean(parcel, readInt);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzdf result = new zzdf(field1);
                return result;
            }
            // zzdi layout: ids 1 to 8 hold an int, a string, a boolean, an int, a double, a list
            // of zzdi, a long and a Bundle.
            case 23: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                int field1 = 0;
                String field2 = null;
                boolean field3 = false;
                int field4 = 0;
                double field5 = 0.0d;
                ArrayList field6 = null;
                long field7 = 0;
                Bundle field8 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            field1 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 2:
                            field2 = ResultKt.createString(parcel, readInt);
                            break;
                        case 3:
                            field3 = ResultKt.readBoolean(parcel, readInt);
                            break;
                        case 4:
                            field4 = ResultKt.readInt(parcel, readInt);
                            break;
                        case 5:
                            // The double at id 5 follows the pattern of zzbu ids 22 and 23: zza
                            // receives the header and 8, then readDouble reads the value directly.
                            ResultKt.zza(parcel, readInt, 8);
                            field5 = parcel.readDouble();
                            break;
                        case 6:
                            // Id 6 holds a list of zzdi itself, each element read through
                            // zzdi.CREATOR, so zzdi values can nest inside one another.
                            field6 = ResultKt.createTypedList(parcel, readInt, zzdi.CREATOR);
                            break;
                        case 7:
                            field7 = ResultKt.readLong(parcel, readInt);
                            break;
                        case 8:
                            field8 = ResultKt.createBundle(parcel, readInt);
                            break;
                        default:
                            ResultKt.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzdi result = new zzdi(field1, field2, field3, field4, field5, field6, field7, field8);
                return result;
            }
            // zzdl layout: strings at ids 1 and 3 with a Bundle at id 2 between them.
            case 24: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                Bundle field2 = null;
                String field3 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.createBundle(parcel, readInt);
                    } else if (fieldId != 3) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field3 = ResultKt.createString(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // As with zzam, the Bundle goes first: the id 2 value leads, followed by ids 1 and
                // 3. The two strings share a type, so swapping field1 and field3 here would
                // compile and silently exchange them.
                zzdl result = new zzdl(field2, field1, field3);
                return result;
            }
            // zzdp layout: strings at ids 1 and 2 and nested zzcw objects at ids 3 and 4, passed
            // in id order.
            case 25: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field1 = null;
                String field2 = null;
                zzcw field3 = null;
                zzcw field4 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId == 3) {
                        field3 = (zzcw) ResultKt.createParcelable(parcel, readInt, zzcw.CREATOR);
                    } else if (fieldId != 4) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field4 = (zzcw) ResultKt.createParcelable(parcel, readInt, zzcw.CREATOR);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzdp result = new zzdp(field1, field2, field3, field4);
                return result;
            }
            // zzdr layout: a single list of zzdp at id 1. zzcd (id 12) and zzcl (id 23) each embed
            // one zzdr, so zzdp lists can appear inside those objects.
            case 26: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                ArrayList field1 = null;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    if (((char) readInt) == 1) {
                        field1 = ResultKt.createTypedList(parcel, readInt, zzdp.CREATOR);
                    } else {
                        ResultKt.skipUnknownField(parcel, readInt);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                zzdr result = new zzdr(field1);
                return result;
            }
            // Reached for every $r8$classId outside 0 to 26, this branch builds zzr: ints at ids 1
            // and 2, a string at id 3, a nested zzcy at id 4 and a zzbr at id 5. ResultParcel
            // carries a zzr at its own id 3.
            default: {
                int validateObjectHeader = ResultKt.validateObjectHeader(parcel);
                String field3 = null;
                zzcy field4 = null;
                zzbr field5 = null;
                int field1 = 0;
                int field2 = 0;
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readInt = parcel.readInt();
                    char fieldId = (char) readInt;
                    if (fieldId == 1) {
                        field1 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 2) {
                        field2 = ResultKt.readInt(parcel, readInt);
                    } else if (fieldId == 3) {
                        field3 = ResultKt.createString(parcel, readInt);
                    } else if (fieldId == 4) {
                        field4 = (zzcy) ResultKt.createParcelable(parcel, readInt, zzcy.CREATOR);
                    } else if (fieldId != 5) {
                        ResultKt.skipUnknownField(parcel, readInt);
                    } else {
                        field5 = (zzbr) ResultKt.createParcelable(parcel, readInt, zzbr.CREATOR);
                    }
                }
                ResultKt.ensureAtEnd(parcel, validateObjectHeader);
                // Ids 1 to 5 are passed in order; the two ints share a type, so their argument
                // order is held only by the id tests above.
                zzr result = new zzr(field1, field2, field3, field4, field5);
                return result;
            }
        }
    }

    /**
     * Returns an array of the requested length whose component class matches what createFromParcel
     * builds for this $r8$classId, with every slot null. Size 0 gives an empty array, and a
     * negative size throws NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // The case numbers mirror createFromParcel one for one. Changing the class under a number
        // in only one switch would make arrays and elements differ, and storing such an element
        // into the array would throw ArrayStoreException.
        switch (this.$r8$classId) {
            case 0:
                return new zzn[size];
            case 1:
                return new zzad[size];
            case 2:
                return new ParcelableIntStringPair[size];
            case 3:
                return new ResultParcel[size];
            case 4:
                return new zzaj[size];
            case 5:
                return new zzam[size];
            case 6:
                return new zzbr[size];
            case 7:
                return new zzbu[size];
            case 8:
                return new zzbw[size];
            case 9:
                return new zzby[size];
            case 10:
                return new zzca[size];
            case 11:
                return new zzcd[size];
            case 12:
                return new zzcg[size];
            case 13:
                return new zzci[size];
            case 14:
                return new zzcl[size];
            case 15:
                return new zzcn[size];
            case 16:
                return new zzcp[size];
            case 17:
                return new zzcr[size];
            case 18:
                return new zzct[size];
            case 19:
                return new zzcw[size];
            case 20:
                return new zzcy[size];
            case 21:
                return new zzda[size];
            case 22:
                return new zzdf[size];
            case 23:
                return new zzdi[size];
            case 24:
                return new zzdl[size];
            case 25:
                return new zzdp[size];
            case 26:
                return new zzdr[size];
            // Mirrors the default branch of createFromParcel, so any unlisted selector yields zzr
            // arrays.
            default:
                return new zzr[size];
        }
    }
}
