package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * One generated candidate: its text, score, kind, citations and function calls (zzjm).
 */
public final class zzht {
    public final String zza;
    public final float zzb;
    public final int zzc;
    public final zzhn zzd;
    public final zzof zze;

    public zzht(String text, float score, int kind, zzhn citations, zzof functionCalls) {
        this.zza = text;
        this.zzb = score;
        this.zzc = kind;
        this.zzd = citations;
        this.zze = functionCalls;
    }
}
