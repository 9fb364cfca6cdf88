package com.google.android.gms.internal.mlkit_genai_prompt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, described object that can render itself as a JSONObject: zza() is the name, zzb() the
 * description and zzc() the JSON.
 */
public interface zzzd {
    String zzb();

    String zza();

    JSONObject zzc() throws JSONException;
}
