package com.google.android.gms.internal.mlkit_genai_prompt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a parsed JSONObject into a JsonSerializable; bad input surfaces as JSONException.
 */
public interface JsonParser {
    JsonSerializable parse(JSONObject parsed) throws JSONException;
}
