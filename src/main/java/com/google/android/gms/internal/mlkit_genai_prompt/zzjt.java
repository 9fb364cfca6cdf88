/*
 * Holds a non-null list of function declarations, plus a shared instance in zza built from the
 * empty list zzpa.zza. Equality, hashing and toString depend only on that list. zzc turns the
 * holder into a zzdr.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.List;

public final class zzjt {

    public final zzof zzb;
    public static final zzjt zza;

    static {
        // Makes sure zzof is initialized first.
        int i = zzof.$r8$clinit;
        zzof emptyList = zzpa.zza;
        zza = new zzjt(
                emptyList != null ? zzof.zzq(emptyList)
                        : emptyList);
    }

    public zzjt(zzof functionDeclarations) {
        // Rejecting null here lets equals, hashCode and toString use zzb without null checks.
        if (functionDeclarations == null) {
            throw new NullPointerException("Null functionDeclarations");
        }
        this.zzb = functionDeclarations;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof zzjt) {
            zzjt that = (zzjt) object;
            return zzb.equals(that.zzb);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the list, which agrees with equals.
        return zzb.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String str = zzb.toString();
        int length = str.length();
        // 36 is the 35-character prefix plus the closing brace; the builder grows if this is
        // short.
        StringBuilder sb = new StringBuilder(length + 36);
        sb.append("FunctionTools{functionDeclarations=");
        sb.append(str);
        sb.append('}');
        return sb.toString();
    }

    /**
     * With an empty declaration list, this returns a zzdr over a zero-element list taken from the
     * unused four-slot array.
     */
    public final zzdr zzc() {
        zzno.zzb(4, "initialCapacity");
        Object[] elements = new Object[4];
        List functions = this.zzb;
        if (functions.size() > 0) {
            zzjo function = (zzjo) functions.get(0);
            // Any declaration ends in a NullPointerException.
            throw null;
        }
        zzpa examples = zzof.zzr(0, elements);
        return new zzdr(examples);
    }
}
