package com.google.android.gms.internal.mlkit_genai_prompt;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * An unmodifiable list.
 */
public abstract class zzof extends AbstractList implements RandomAccess, Serializable {
    public static int $r8$clinit;

    /** The elements of the collection as an unmodifiable list; an unmodifiable list is kept. */
    public static zzof zzq(Collection elements) {
        if (elements instanceof zzof) {
            return (zzof) elements;
        }
        Object[] array = elements.toArray();
        return zzr(array.length, array);
    }

    /** The first {@code count} slots of the array as an unmodifiable list. */
    public static zzpa zzr(int count, Object[] elements) {
        return count == 0 ? zzpa.zza : new zzpa(elements, count);
    }

    @Override
    public zzoc listIterator(int index) {
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        }
        return new zzoc(this, index);
    }
}
