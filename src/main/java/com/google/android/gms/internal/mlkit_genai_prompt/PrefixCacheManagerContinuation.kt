/*
 * Keeps the state of a suspended PromptExecutor.createPrefixCache call, storing the resumed result
 * and re-entering that function with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.android.gms.internal.mlkit_genai_prompt

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PrefixCacheManagerContinuation(
  val cacheManager: PromptExecutor,
  completion: ContinuationImpl,
) : ContinuationImpl(completion) {
  var result: Any? = null
  var label = 0

  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    // The sign bit on label marks this as a resumption rather than a fresh call.
    label = label or Int.MIN_VALUE
    return PromptExecutor.createPrefixCache(cacheManager, this)
  }
}
