/*
 * Base type for function-argument values, together with zzp, which builds these values from a zzdi
 * tree according to its kind field zzc. zzp recurses through list elements and map entries. Each
 * subclass reports a kind code through zzb and overrides only the accessor for its own kind. Every
 * other accessor throws UnsupportedOperationException with the name zzju.zza gives that code, so
 * callers check zzb before reading.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.appcompat.widget.AppCompatImageHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class zzjj {

    /**
     * Recursion follows the nesting of lists and maps in the input, so each nested zzdi is
     * converted before its container is built; very deep nesting deepens the call stack by the
     * same amount.
     */
    public static zzjj zzp(zzdi value) {
        switch (value.zzc) {
            case 0:
                // A null string is rejected with NullPointerException instead of being stored.
                Objects.requireNonNull(value.zzd);
                return new zzjf(value.zzd, 2);
            case 1:
                return new zzjc(value.zze);
            case 2:
                return new zzje(value.zzf);
            case 3:
                return new zzjd(value.zzg);
            case 4:
                zzno.zzb(4, "initialCapacity");
                Object[] elements = new Object[4];
                List listValue = value.zzh;
                int size = listValue.size();
                int count = 0;
                // Elements are converted and appended in list order. With 6 elements, the fifth
                // needs more than 4 slots, so the array is copied to the size zzny.zzc returns.
                for (int i = 0; i < size; i++) {
                    zzjj element = zzp((zzdi) listValue.get(i));
                    int length = elements.length;
                    int newCount = count + 1;
                    // Grow the backing array when the next element does not fit.
                    int capacity = zzny.zzc(length, newCount);
                    if (capacity > length) {
                        elements = Arrays.copyOf(elements, capacity);
                    }
                    elements[count] = element;
                    count = newCount;
                }
                // Only the first count slots hold elements; passing count keeps the unused tail of
                // the array out of the list.
                zzof list = zzof.zzq(zzof.zzr(count, elements));
                Objects.requireNonNull(list);
                return new zzjf(list, 0);
            case 5:
                return new zzjg(value.zzi);
            case 6:
                // Entries are added in the source map's iteration order, and each value is
                // converted recursively.
                AppCompatImageHelper builder2 = new AppCompatImageHelper(4);
                zzpf fields = value.zzi();
                // A null map from zzi produces an empty map instead of an error.
                if (fields != null) {
                    zzpm it = fields.entrySet().zza();
                    while (true) {
                        zzoc immutableIterator = (zzoc) it;
                        if (!immutableIterator.hasNext()) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) immutableIterator.next();
                        builder2.zza((String) entry.getKey(), zzp((zzdi) entry.getValue()));
                    }
                }
                zzpf map = zzpf.zzd(builder2.zzc());
                return new zzjf(map, 1);
            default:
                // Unknown kinds fail at once, with the kind number in the message.
                int num = value.zzc;
                StringBuilder sb = new StringBuilder(String.valueOf(num).length() + 24);
                sb.append("Unsupported value kind: ");
                sb.append(num);
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * The throwing accessors below use this code to name the actual kind; for example, a long
     * value (6) asked for zzh fails with LONGVALUE.
     */
    public abstract int zzb();

    public boolean zza() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public double zzc() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public int zzd() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public zzof zze() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public long zzf() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public zzpf zzg() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }

    public String zzh() {
        throw new UnsupportedOperationException(zzju.zza(zzb()));
    }
}
