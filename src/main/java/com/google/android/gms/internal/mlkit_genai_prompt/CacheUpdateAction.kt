package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import kotlinx.coroutines.withContext

internal class CacheUpdateAction(
    private val transform:
        suspend (MutableMap<String, JsonSerializable>) -> ImplicitCacheMetadata?,
    private val manager: CacheFileManager,
    private val context: Context,
) {
    suspend operator fun invoke(
        entries: MutableMap<String, JsonSerializable>
    ): ImplicitCacheMetadata? {
        val result = transform(entries)
        // The index is saved after transform finishes, even when it returns null, using the
        // manager scope's context.
        withContext(manager.scope.coroutineContext) { CacheIndexWriter(manager, context, entries).invoke() }
        return result
    }
}
