package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * An unmodifiable list over the first {@link #zzd} slots of an array.
 */
public final class zzpa extends zzof {
    /** The empty list. */
    public static final zzpa zza = new zzpa(new Object[0], 0);
    public final transient Object[] zzc;
    public final int zzd;

    zzpa(Object[] elements, int size) {
        this.zzc = elements;
        this.zzd = size;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= zzd) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + zzd);
        }
        return zzc[index];
    }

    @Override
    public int size() {
        return zzd;
    }
}
