package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.GenAiException

/**
 * Client of a feature whose requests run against a cached prompt prefix: its input is a
 * [RequestWrapper] with the [PrefixParameters] of the cache to read.
 */
class zzacn(featureId: Int, listener: zzawv) : zzaxs(featureId, listener) {

  override suspend fun zza(): Any? = zzb(this)

  override fun zzd(aiCoreClient: zzgn, aiFeature: zzeh): zziw {
    val options = zzia(aiCoreClient, zzzq(15), aiFeature)
    return zziw(options.zza, options.zzc, options.zzb)
  }

  @Throws(GenAiException::class)
  override fun zze(input: Any?, latencyTracker: zzaws?): zzhv {
    val (request, prefix) = input as Pair<*, *>
    val cache = prefix as PrefixParameters
    val prefixParam =
      zzhs(
        zzof.zzq(cache.prefixMessages),
        cache.fileDescriptorToRead,
        2,
        cache.fileDescriptorToWrite,
        null,
      )
    return PromptConverter.buildRequest(request as RequestWrapper, latencyTracker, prefixParam)
  }

  override fun zzf(aicoreResult: Any?): Any =
    PromptConverter.toGenerateContentResponse(aicoreResult as zzhy)

  companion object {
    /** The status of the runner's feature; 0 when it cannot be read. */
    @JvmStatic
    suspend fun zzb(runner: zzacn): Int =
      try {
        zzaxs.zzE(runner)
      } catch (e: GenAiException) {
        0
      }

    /** Runs the request against the cached prefix. */
    @JvmStatic
    @Throws(GenAiException::class)
    suspend fun zzc(
      runner: zzacn,
      request: RequestWrapper,
      prefix: PrefixParameters,
      latency: zzaws?,
    ): Any? = runner.zzN(request to prefix, latency)
  }
}
