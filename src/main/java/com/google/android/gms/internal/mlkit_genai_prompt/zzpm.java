/*
 * Iterator base whose remove() always throws, so iterators built on it cannot change their source.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Iterator;

/**
 * An iterator that cannot remove.
 */
public abstract class zzpm implements Iterator {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
