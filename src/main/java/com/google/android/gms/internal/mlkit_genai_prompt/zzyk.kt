/*
 * Coroutine body that runs zzyj through zzzb.zzu to remove the entry named zzd from the cache
 * index.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Runs [zzyj] against the cache index. */
class zzyk(
  @JvmField val zzc: Context,
  @JvmField val zzb: zzzb,
  @JvmField val zzd: String,
  continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    val context = zzc
    val manager = zzb
    return manager.zzu(context, zzyj(context, manager, zzd, null))
  }
}
