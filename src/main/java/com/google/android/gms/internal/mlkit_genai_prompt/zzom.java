package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An unmodifiable set that keeps the order its elements were given in.
 */
public final class zzom extends AbstractSet {
    private final zzof elements;

    private zzom(zzof elements) {
        this.elements = elements;
    }

    /** The distinct elements, in order. */
    public static zzom zzb(Object... elements) {
        Set distinct = new LinkedHashSet();
        for (Object element : elements) {
            distinct.add(element);
        }
        return new zzom(zzof.zzq(distinct));
    }

    /** The iterator over the elements in order. */
    public final zzpm zza() {
        return elements.listIterator(0);
    }

    @Override
    public Iterator iterator() {
        return zza();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean contains(Object o) {
        return elements.contains(o);
    }
}
