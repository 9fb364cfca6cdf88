package com.google.android.gms.internal.mlkit_genai_prompt

import kotlin.coroutines.Continuation

/** Looks up a cache entry by name from the cache index store. */
class zzys(
  @JvmField val zzb: String,
  continuation: Continuation<*>?,
) : suspend (Map<String, zzzd>) -> zzzd? {
  override suspend fun invoke(pendingStore: Map<String, zzzd>): zzzd? {
    // Returns null when the name is not indexed.
    return pendingStore.get(zzb)
  }
}
