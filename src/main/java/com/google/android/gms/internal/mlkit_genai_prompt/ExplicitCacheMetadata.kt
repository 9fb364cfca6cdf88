/*
 * Holds one cache file's name, path, prompt prefix and model name, returns name and path through
 * the zzzd accessors, and writes all four into a JSON object.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/** Represents the metadata of a cache file. */
data class ExplicitCacheMetadata(
  val name: String,
  val path: String,
  val promptPrefix: String,
  val modelName: String,
) : zzzd {
  override fun zza(): String = name

  override fun zzb(): String = path

  override fun zzc(): JSONObject {
    val obj = JSONObject()
    obj.put("name", name)
    obj.put("path", path)
    // The two-word fields use snake_case keys here, unlike their camelCase property names.
    obj.put("prompt_prefix", promptPrefix)
    obj.put("model_name", modelName)
    return obj
  }

  override fun toString(): String =
    "ExplicitCacheMetadata(name=$name, path=$path, promptPrefix=$promptPrefix, modelName=$modelName)"
}
