/*
 * Reads the cache index, a JSON array in an "index" file in the directory the manager gives for
 * the context, and has the manager turn it into a name-to-entry map. A missing, blank, unreadable
 * or corrupt file yields an empty map instead of an error.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException

internal class CacheIndexLoader(
    private val manager: zzzb,
    private val context: Context,
) : suspend (CoroutineScope) -> Map<String, zzzd> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, zzzd> {
        val indexFile = File(manager.zzz(context), "index")

        if (indexFile.exists()) {
            try {
                val content = indexFile.readText()
                if (content.isNotBlank()) {
                    return zzzb.zzr(manager, JSONArray(content))
                }
            } catch (e: IOException) {
                Log.e("CacheFileManager", "Failed to read cache index file.", e)
            } catch (e: JSONException) {
                Log.e("CacheFileManager", "Cache index file is corrupted.", e)
                // Only a JSON parse error deletes the file, so the next load finds no file; an
                // IOException leaves the file in place.
                indexFile.delete()
            }
        }

        return emptyMap()
    }
}
