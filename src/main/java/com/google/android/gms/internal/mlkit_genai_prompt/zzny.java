package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Arrays;

/**
 * Collects elements into an array that grows as needed.
 */
public abstract class zzny {
    public Object[] zza = new Object[4];
    public int zzb;
    /** Set once the array has been handed out, so the next add copies it. */
    public boolean zzc;

    /** The capacity for {@code needed} elements: the old one, or about 1.5 times it. */
    public static int zzc(int oldCapacity, int needed) {
        if (needed < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        if (needed <= oldCapacity) {
            return oldCapacity;
        }
        int capacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (capacity < needed) {
            capacity = Integer.highestOneBit(needed - 1) << 1;
        }
        return capacity < 0 ? Integer.MAX_VALUE : capacity;
    }

    public final zzny zza(Object element) {
        if (element == null) {
            throw new NullPointerException("at index " + zzb);
        }
        int capacity = zzc(zza.length, zzb + 1);
        if (capacity > zza.length || zzc) {
            zza = Arrays.copyOf(zza, capacity);
            zzc = false;
        }
        zza[zzb++] = element;
        return this;
    }
}
