package com.google.android.gms.internal.mlkit_genai_prompt

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Writes the cache of a prompt prefix through [zzb]; true once the inference state is cached. */
class zzyf(
  @JvmField val zzb: zzyg,
  @JvmField val zzc: PrefixParameters,
  continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean = zzb.processCacheCreation(scope, zzc)
}
