/*
 * Record of one cache entry: its name, file path, last access time and model, returned through the
 * zzzd accessors.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONException
import org.json.JSONObject

data class ImplicitCacheMetadata(val name: String, val path: String, val lastAccessTime: Long, val modelName: String) : zzzd {

  override fun zza(): String = name

  override fun zzb(): String = path

  @Throws(JSONException::class)
  override fun zzc(): JSONObject {
    val json = JSONObject()
    // The name is written under the key "id", not "name".
    json.put("id", this.name)
    json.put("path", this.path)
    json.put("last_access_time", this.lastAccessTime)
    json.put("model_name", this.modelName)
    return json
  }
}
