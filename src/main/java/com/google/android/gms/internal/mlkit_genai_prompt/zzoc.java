/*
 * Walks a list by index in both directions without changing it: position sits between elements,
 * next() reads at it and moves right, previous() moves left and reads, and set, add and the
 * inherited remove all throw UnsupportedOperationException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A list iterator over an unmodifiable list.
 */
public final class zzoc extends zzpm implements ListIterator {
    private final List list;
    /**
     * Cursor in 0..size; at 2, next() returns element 2 and leaves 3, while previous() would
     * instead return element 1 and leave 1.
     */
    private int position;

    zzoc(List list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--position);
    }

    @Override
    public int nextIndex() {
        return position;
    }

    @Override
    public int previousIndex() {
        return position - 1;
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException();
    }
}
