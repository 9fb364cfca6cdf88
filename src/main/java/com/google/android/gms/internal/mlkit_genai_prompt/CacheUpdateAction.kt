/*
 * Runs a caller's transform on the entry map, then rewrites the index from that map before
 * returning the transform's result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import kotlinx.coroutines.withContext

internal class CacheUpdateAction(
    private val transform:
        suspend (MutableMap<String, zzzd>) -> Any?,
    private val manager: zzzb,
    private val context: Context,
) : suspend (MutableMap<String, zzzd>) -> Any? {
    override suspend operator fun invoke(
        entries: MutableMap<String, zzzd>
    ): Any? {
        val result = transform(entries)
        // This write runs only if the transform returns normally; an exception from it skips the
        // write.
        withContext(manager.zzh.coroutineContext) { CacheIndexWriter(manager, context, entries).invoke() }
        return result
    }
}
