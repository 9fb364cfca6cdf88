package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

/** Saves the entries of a cache as its index file, a JSON array of the entries' JSON. */
internal class CacheIndexWriter(
  private val manager: zzzb,
  private val context: Context,
  private val entries: Map<String, zzzd>,
) {
  fun invoke() {
    val indexFile = File(manager.zzz(context), "index")
    try {
      val array = JSONArray()
      for (entry in entries.values) {
        array.put(entry.zzc())
      }
      indexFile.writeText(array.toString())
    } catch (e: IOException) {
      Log.e("CacheFileManager", "Failed to write cache index file.", e)
    } catch (e: JSONException) {
      Log.e("CacheFileManager", "Failed to write cache index file.", e)
    }
  }
}
