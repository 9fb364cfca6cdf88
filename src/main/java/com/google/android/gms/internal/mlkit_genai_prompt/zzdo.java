/*
 * Supplies two shared Predicate instances told apart by $r8$classId: zza (id 0) passes any
 * non-null object, and zza$1 (id 1) takes the other branch. zzdp.toString uses zza to drop null
 * strings before joining them.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Objects;
import java.util.function.Predicate;

public final class zzdo implements Predicate {
    public static final zzdo zza;
    public static final zzdo zza$1;
    public final int $r8$classId;

    static {
        zza = new zzdo(0);
        zza$1 = new zzdo(1);
    }

    public zzdo(int i) {
        this.$r8$classId = i;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                return Objects.nonNull(obj);
            // Any id other than 0 lands here: the cast throws ClassCastException for an object
            // that is not a zzhp, getClass throws NullPointerException for null, and every other
            // input yields false.
            default:
                ((zzhp) obj).getClass();
                return false;
        }
    }
}
