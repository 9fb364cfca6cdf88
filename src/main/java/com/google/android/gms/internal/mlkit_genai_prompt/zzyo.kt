package com.google.android.gms.internal.mlkit_genai_prompt

import kotlin.coroutines.Continuation

/** Replaces the entire cache index store with a new set of entries. */
class zzyo(
  @JvmField val zzb: Map<String, zzzd>,
  continuation: Continuation<*>?,
) : suspend (MutableMap<String, zzzd>) -> Unit {
  override suspend fun invoke(pendingStore: MutableMap<String, zzzd>) {
    // Clearing first means names missing from the new set do not survive.
    pendingStore.clear()
    pendingStore.putAll(zzb)
    return
  }
}
