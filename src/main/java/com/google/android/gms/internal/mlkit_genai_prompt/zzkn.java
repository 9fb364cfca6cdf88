/*
 * Immutable bundle of reflection handles: two Class objects, for a log class and an event class,
 * and seven Method objects. The constructor checks only the seven Method parameters for null, but
 * equals, hashCode and toString call methods on all nine fields, so callers must pass non-null
 * classes too. Equality and hashing cover every field, so two bundles match only when each class
 * and each method is equal.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.lang.reflect.Method;

public final class zzkn {

    public final Class zza;
    public final Class zzb;
    public final Method zzc;
    public final Method zzd;
    public final Method zze;
    public final Method zzf;
    public final Method zzg;
    public final Method zzh;
    public final Method zzi;

    /**
     * The Method checks run in parameter order, so the first null Method decides which name
     * appears in the NullPointerException message.
     */
    public zzkn(Class logClass, Class eventClass, Method writeMethod,
            Method newBuilderMethod, Method setAtomIdMethod, Method writeIntMethod,
            Method writeLongMethod, Method usePooledBufferMethod, Method buildMethod) {
        this.zza = logClass;
        this.zzb = eventClass;
        if (writeMethod == null) {
            throw new NullPointerException("Null writeMethod");
        }
        this.zzc = writeMethod;
        if (newBuilderMethod == null) {
            throw new NullPointerException("Null newBuilderMethod");
        }
        this.zzd = newBuilderMethod;
        if (setAtomIdMethod == null) {
            throw new NullPointerException("Null setAtomIdMethod");
        }
        this.zze = setAtomIdMethod;
        if (writeIntMethod == null) {
            throw new NullPointerException("Null writeIntMethod");
        }
        this.zzf = writeIntMethod;
        if (writeLongMethod == null) {
            throw new NullPointerException("Null writeLongMethod");
        }
        this.zzg = writeLongMethod;
        if (usePooledBufferMethod == null) {
            throw new NullPointerException("Null usePooledBufferMethod");
        }
        this.zzh = usePooledBufferMethod;
        if (buildMethod == null) {
            throw new NullPointerException("Null buildMethod");
        }
        this.zzi = buildMethod;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof zzkn) {
            zzkn other = (zzkn) object;
            // Classes and Methods are compared with their own equals, and all nine must match.
            if (zza.equals(other.zza)
                    && zzb.equals(other.zzb)
                    && zzc.equals(other.zzc)
                    && zzd.equals(other.zzd)
                    && zze.equals(other.zze)
                    && zzf.equals(other.zzf)
                    && zzg.equals(other.zzg)
                    && zzh.equals(other.zzh)
                    && zzi.equals(other.zzi)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same multiply-xor chain as the other value classes, in field order. For two
        // fields the chain is ((h1 ^ 1000003) * 1000003) ^ h2, extended once per field, so equal
        // bundles always hash alike.
        return ((((((((zza.hashCode() ^ 1000003) * 1000003
                ^ zzb.hashCode()) * 1000003
                ^ zzc.hashCode()) * 1000003
                ^ zzd.hashCode()) * 1000003
                ^ zze.hashCode()) * 1000003
                ^ zzf.hashCode()) * 1000003
                ^ zzg.hashCode()) * 1000003
                ^ zzh.hashCode()) * 1000003
                ^ zzi.hashCode();
    }

    @Override
    public final String toString() {
        // Each field's string is computed once and reused both to size the builder and to append.
        String classTypeStr = zza.toString();
        int length = classTypeStr.length();
        String eventClassTypeStr = zzb.toString();
        int length2 = eventClassTypeStr.length();
        String writeMethodStr = zzc.toString();
        int length3 = writeMethodStr.length();
        String newBuilderMethodStr = zzd.toString();
        int length4 = newBuilderMethodStr.length();
        String setAtomIdMethodStr = zze.toString();
        int length5 = setAtomIdMethodStr.length();
        String writeIntMethodStr = zzf.toString();
        int length6 = writeIntMethodStr.length();
        String writeLongMethodStr = zzg.toString();
        int length7 = writeLongMethodStr.length();
        String usePooledBufferMethodStr = zzh.toString();
        int length8 = usePooledBufferMethodStr.length();
        String buildMethodStr = zzi.toString();
        // The constants only presize the builder. StringBuilder grows if they fall short, so a
        // wrong estimate changes allocation, not the output.
        StringBuilder sb = new StringBuilder(length + 40
                + length2 + 14 + length3 + 19 + length4 + 18 + length5 + 17
                + length6 + 18 + length7 + 24 + length8 + 14
                + buildMethodStr.length() + 1);
        sb.append("ReflectionContext{logClass=");
        sb.append(classTypeStr);
        sb.append(", eventClass=");
        sb.append(eventClassTypeStr);
        sb.append(", writeMethod=");
        sb.append(writeMethodStr);
        sb.append(", newBuilderMethod=");
        sb.append(newBuilderMethodStr);
        sb.append(", setAtomIdMethod=");
        sb.append(setAtomIdMethodStr);
        sb.append(", writeIntMethod=");
        sb.append(writeIntMethodStr);
        sb.append(", writeLongMethod=");
        sb.append(writeLongMethodStr);
        sb.append(", usePooledBufferMethod=");
        sb.append(usePooledBufferMethodStr);
        sb.append(", buildMethod=");
        sb.append(buildMethodStr);
        sb.append('}');
        return sb.toString();
    }
}
