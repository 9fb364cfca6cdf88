package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * A listener that also receives the raw service result of each request.
 */
public interface zzaaf extends zzawv {
    void zzh(zzauj metrics, Object request, Object result, Object rawResult);
}
