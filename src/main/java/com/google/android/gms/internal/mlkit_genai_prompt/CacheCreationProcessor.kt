/*
 * Runs cache creation for one prefix at a time: a CacheFuture registered in the shared zzb map
 * blocks concurrent requests for the same prefix, zzN is called, and the future's Boolean result
 * decides success.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.Log
import com.google.mlkit.genai.common.GenAiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.await

internal suspend fun zzyg.processCacheCreation(
  coroutineScope: CoroutineScope,
  prefixRequest: PrefixParameters,
): Boolean {
  val prefixFutureMap = zzb
  val future = CacheFuture()
  // A non-null result means another call already holds this prefix, so this call fails at once
  // without touching that entry.
  val existingFuture = prefixFutureMap.putIfAbsent(prefixRequest, future)
  if (existingFuture != null) {
    throw GenAiException(
      -103,
      "Cache creation already in progress for prefix",
      null,
    )
  }

  val deferred = coroutineScope.async {
    future.await()
  }
  @Suppress("UNCHECKED_CAST")
  deferred.invokeOnCompletion(CancelFutureOnError(future) as (Throwable?) -> Unit)

  try {
    zzN(prefixRequest, null)
    if (!deferred.await()) {
      throw GenAiException(
        -103,
        "Cache creation failed for prefix",
        null,
      )
    }
    return true
  } catch (t: GenAiException) {
    // A false result is thrown inside the try and lands here too, so the future completes
    // exceptionally in both failure paths.
    future.setException(t)
    throw t
  } finally {
    if (prefixFutureMap.remove(prefixRequest) == null) {
      Log.w("CacheCreationProcessor", "Future not found in map for prefix request")
    }
  }
}
