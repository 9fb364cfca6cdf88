package com.google.android.gms.internal.mlkit_genai_prompt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, described object that can render itself as a JSONObject.
 */
public interface JsonSerializable {
    String getDescription();

    String getName();

    JSONObject toJson() throws JSONException;
}
