/*
 * Holds one shared zzzq, built with the argument 10 when the class loads.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class zzacv
{
    public static final zzzq zza;
    
    static {
        zza = new zzzq(10);
    }
}
