/*
 * Holds a zzzq built with 6 at class load, and a volatile zzact slot that stays null until set.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzact
{
    public static volatile zzact zzc;
    public static final zzzq zza;
    
    static {
        zza = new zzzq(6);
    }
}
