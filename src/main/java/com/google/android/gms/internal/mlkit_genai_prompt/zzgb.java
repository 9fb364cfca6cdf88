/*
 * Two shared zzmk mappers selected by $r8$classId. zza (id 0) returns the zza field of a zzeg.
 * zza$1 (id 1) wraps the zzof entries of a zzaj in a zzhq, and substitutes zzpa.zza when the
 * entries are null.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzgb implements zzmk {
    public static final zzgb zza = new zzgb(0);
    public static final zzgb zza$1 = new zzgb(1);
    public final int $r8$classId;

    public zzgb(int classId) {
        this.$r8$classId = classId;
    }

    @Override
    public final Object zza(Object input) {
        switch (this.$r8$classId) {
            case 0:
                return ((zzeg) input).zza;
            default: {
                zzof entries = ((zzaj) input).zza;
                if (entries == null) {
                    int init = zzof.$r8$clinit;
                    entries = zzpa.zza;
                }
                return new zzhq(zzof.zzq(entries));
            }
        }
    }
}
