/*
 * Coroutine body that calls zzzb.zzl with the stored manager and context, and ignores the scope.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class zzym(
  @JvmField val zzb: zzzb,
  @JvmField val zzc: Context,
  continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    zzzb.zzl(zzb, zzc)
    return Unit
  }
}
