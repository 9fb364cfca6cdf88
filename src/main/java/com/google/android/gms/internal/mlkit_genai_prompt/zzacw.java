/*
 * Static helpers. zzb is null-safe equality. zzd merges the zzbbs in one zzbaa's zzc field into
 * another's by appending the source's parallel int and Object arrays after the target's entries.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Arrays;

public abstract class zzacw
{
    /**
     * True for the same reference, including both null; a null o with a non-null o2 is false, and
     * otherwise o.equals(o2) decides.
     */
    public static boolean zzb(final Object o, final Object o2) {
        boolean b = true;
        if (o != o2) {
            if (o != null && o.equals(o2)) {
                b = true;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    public static void zzd(final Object o, final Object o2) {
        final zzbaa message = (zzbaa)o;
        final zzbbs target = message.zzc;
        final zzbbs source = ((zzbaa)o2).zzc;
        final zzbbs empty = zzbbs.zza;
        zzbbs merged = null;
        merge: {
            if (!empty.equals(source)) {
                // The shared empty instance is not written into, so a new zzbbs is built from
                // copies of both arrays sized to the two counts combined. For example, counts 2
                // and 3 give n = 5, with the source entries landing at indices 2 to 4.
                if (empty.equals(target)) {
                    final int targetCount = target.zzb;
                    final int sourceCount = source.zzb;
                    final int n = targetCount + sourceCount;
                    final int[] copy = Arrays.copyOf(target.zzc, n);
                    System.arraycopy(source.zzc, 0, copy, target.zzb, source.zzb);
                    final Object[] copy2 = Arrays.copyOf(target.zzd, n);
                    System.arraycopy(source.zzd, 0, copy2, target.zzb, source.zzb);
                    merged = new zzbbs(n, copy, copy2, true);
                    break merge;
                }
                // getClass throws NullPointerException here if the target is null.
                target.getClass();
                if (!source.equals(empty)) {
                    // Appending in place needs zze set; without it the merge throws
                    // UnsupportedOperationException.
                    if (target.zze) {
                        final int total = target.zzb + source.zzb;
                        // zzi gets the combined count before the copies write past the old end;
                        // zzb is raised only after both arrays are filled.
                        target.zzi(total);
                        System.arraycopy(source.zzc, 0, target.zzc, target.zzb, source.zzb);
                        System.arraycopy(source.zzd, 0, target.zzd, target.zzb, source.zzb);
                        target.zzb = total;
                    }
                    else {
                        throw new UnsupportedOperationException();
                    }
                }
            }
            merged = target;
        }
        message.zzc = merged;
    }
}
