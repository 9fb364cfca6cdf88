package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.Log

// Keeps at most 10 caches; returns the least recently used ones that exceed the limit.
class zzacc : (Map<String, ImplicitCacheMetadata>) -> List<ImplicitCacheMetadata> {

  override operator fun invoke(currentCaches: Map<String, ImplicitCacheMetadata>): List<ImplicitCacheMetadata> {
    // With ten or fewer caches, nothing is evicted.
    if (currentCaches.size <= 10) return emptyList()

    val sorted = currentCaches.values.sortedBy(ImplicitCacheMetadata::lastAccessTime)
    // Example: 13 caches give 3, the three with the oldest lastAccessTime after the ascending
    // sort.
    val toRemove = currentCaches.size - 10
    val list = sorted.take(toRemove)
    for (metadata in list) {
      Log.i("ImplicitCacheManager", "Cache limit reached. Remove least recent used cache with name " + metadata.name)
    }
    return list
  }
}
