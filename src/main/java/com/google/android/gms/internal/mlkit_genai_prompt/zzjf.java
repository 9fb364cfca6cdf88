/*
 * Holds one function-argument value that is a list (zzof), a map (zzpf) or a string, with an
 * integer tag choosing which one, so a single class covers three kinds. equals, hashCode,
 * toString, zzb and the typed accessors all switch on that tag. zzb reports the kind code that
 * other zzjj values compare against: 5 for a list, 7 for a map and 1 for a string. The accessor
 * for the held kind returns zza, and the other accessors fall through to zzjj, which throws
 * UnsupportedOperationException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.io.Serializable;

public final class zzjf extends zzjj {

    /**
     * Its runtime type must match the tag, or the casts in every method throw ClassCastException.
     */
    public final Serializable zza;
    // Selects the kind held in zza: 0 list, 1 map, otherwise string.
    public final int $r8$classId;


    /**
     * zzjj.zzp passes 0 for a list, 1 for a map and 2 for a string.
     */
    public zzjf(Serializable value, int variant) {
        this.$r8$classId = variant;
        this.zza = value;
    }

    @Override
    public final boolean equals(Object object) {
        // Equality works across classes: any zzjj with the same kind code and an equal value
        // counts as equal, so the other side is read through its zzb and typed accessor rather
        // than by its class.
        switch (this.$r8$classId) {
            case 0:
                if (object instanceof zzjj) {
                    zzjj testValue = (zzjj) object;
                    // The kind code is checked first, so zze is only called on values that support
                    // it instead of reaching the throwing default in zzjj.
                    if (testValue.zzb() == 5
                            && ((zzof) zza).equals(testValue.zze())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case 1:
                if (object instanceof zzjj) {
                    zzjj testValue = (zzjj) object;
                    if (testValue.zzb() == 7
                            && ((zzpf) zza).equals(testValue.zzg())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            default:
                if (object instanceof zzjj) {
                    zzjj testValue = (zzjj) object;
                    if (testValue.zzb() == 1
                            && ((String) zza).equals(testValue.zzh())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the held value's own hash, which agrees with equals because equals compares
        // only the kind and the value.
        switch (this.$r8$classId) {
            case 0:
                return ((zzof) zza).hashCode();
            case 1:
                return ((zzpf) zza).hashCode();
            default:
                return ((String) zza).hashCode();
        }
    }

    @Override
    public final String toString() {
        switch (this.$r8$classId) {
            case 0:
                String listValueStr = String.valueOf((zzof) zza);
                // 29 is the 28-character prefix plus the closing brace; it only presizes the
                // builder, which grows if the estimate is short.
                StringBuilder sb = new StringBuilder(listValueStr.length() + 29);
                sb.append("FunctionArgsValue{listValue=");
                sb.append(listValueStr);
                sb.append('}');
                return sb.toString();
            case 1:
                String mapValueStr = ((zzpf) zza).toString();
                StringBuilder sb2 = new StringBuilder(mapValueStr.length() + 28);
                sb2.append("FunctionArgsValue{mapValue=");
                sb2.append(mapValueStr);
                sb2.append('}');
                return sb2.toString();
            default:
                String stringValueStr = (String) zza;
                // String.valueOf keeps the length call from throwing on a null string, which
                // append then writes as "null".
                StringBuilder sb3 = new StringBuilder(String.valueOf(stringValueStr).length() + 31);
                sb3.append("FunctionArgsValue{stringValue=");
                sb3.append(stringValueStr);
                sb3.append('}');
                return sb3.toString();
        }
    }

    @Override
    public final int zzb() {
        // These codes match the names zzju.zza uses in error messages: 5 gives LISTVALUE, 1 gives
        // STRINGVALUE, and 7 falls to MAPVALUE.
        switch (this.$r8$classId) {
            case 0:
                return 5;
            case 1:
                return 7;
            default:
                return 1;
        }
    }

    @Override
    public zzof zze() {
        switch (this.$r8$classId) {
            case 0:
                return (zzof) zza;
            default:
                return super.zze();
        }
    }

    @Override
    public zzpf zzg() {
        switch (this.$r8$classId) {
            case 1:
                return (zzpf) zza;
            default:
                return super.zzg();
        }
    }

    @Override
    public String zzh() {
        // Returns the string for tag 2, the tag zzjj.zzp uses; other tags defer to zzjj, which
        // throws.
        switch (this.$r8$classId) {
            case 2:
                return (String) zza;
            default:
                return super.zzh();
        }
    }
}
