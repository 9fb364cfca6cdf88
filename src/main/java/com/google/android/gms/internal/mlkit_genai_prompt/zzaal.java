/*
 * A Comparator whose ordering is picked by the id given to its constructor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Comparator;

public final class zzaal implements Comparator
{
    public final int $r8$classId;
    
    public zzaal(final int classId) {
        this.$r8$classId = classId;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        switch (this.$r8$classId) {
            default: {
                // Other ids sort ImplicitCacheMetadata ascending by lastAccessTime.
                return Long.valueOf(((ImplicitCacheMetadata)o).getLastAccessTime()).compareTo(((ImplicitCacheMetadata)o2).getLastAccessTime());
            }
            case 2: {
                final zzjo first = (zzjo)o;
                throw null;
            }
            case 1: {
                // Id 1 sorts zzht values by the float zzb in descending order, because the
                // arguments are swapped: 0.9 comes before 0.2, and NaN, which Float.compareTo
                // ranks highest, comes first.
                return Float.valueOf(((zzht)o2).zzb).compareTo(((zzht)o).zzb);
            }
            case 0: {
                final zzjo first = (zzjo)o;
                throw null;
            }
        }
    }
}
