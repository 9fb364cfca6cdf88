/*
 * Stores one cache entry under a name in the shared entry map, replacing any entry already stored
 * under that name.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log

internal class CachePutAction(
    private val name: String,
    private val entry: ImplicitCacheMetadata,
    private val manager: zzzb,
    private val context: Context,
) : suspend (MutableMap<String, zzzd>) -> Unit {
    override suspend operator fun invoke(
        entries: MutableMap<String, zzzd>
    ) {
        val currentEntry = entries[name]
        if (currentEntry != null) {
            Log.i("CacheFileManager", "Overwriting cache with name '$name'.")
            // The old cache file is only removed when the new entry does not reuse it.
            if (currentEntry.zzb() != entry.path) {
                zzzb.zzh(manager, context, currentEntry)
            }
        }
        // The store happens whether or not an old entry existed; on a same-path overwrite the old
        // file is kept and only the map value changes.
        entries[name] = entry
    }
}
