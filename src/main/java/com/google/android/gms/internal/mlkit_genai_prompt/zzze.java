package com.google.android.gms.internal.mlkit_genai_prompt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a parsed JSONObject into a zzzd; bad input surfaces as JSONException.
 */
public interface zzze {
    zzzd zza(JSONObject parsed) throws JSONException;
}
