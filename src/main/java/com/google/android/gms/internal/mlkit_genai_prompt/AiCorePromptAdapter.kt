package com.google.android.gms.internal.mlkit_genai_prompt

import kotlinx.coroutines.guava.await
import org.json.JSONException

class AiCorePromptAdapter(
  featureId: Int,
  responseListener: zzawv,
) : zzaxs(featureId, responseListener) {

  // Reuses the cached LLM service if there is one, otherwise builds it from the AICore client,
  // then queries it on the service's own executor.
  override suspend fun zza(): Any {
    // Read once into a local, so the null check and the future built from it see the same instance
    // even if zzg changes meanwhile.
    val cachedService = zzg
    val serviceFuture =
      if (cachedService != null) zzqn.zza(cachedService)
      else
        zzH()
    // await suspends until the service is ready; the cast throws if it is not a zziw.
    val service = serviceFuture.await() as zziw
    val executor = service.zzb
    // The status lookup runs on the service's executor.
    return zzqn.zzf(zzqn.zza(service.zza), zzaxa(1, this), executor).await()
  }

  override fun zzd(
    aiCoreClient: zzgn,
    aiFeature: zzeh,
  ): zziw {
    val serviceOptions = zzia(aiCoreClient, zzzq(15), aiFeature)
    return zziw(
      serviceOptions.zza,
      serviceOptions.zzc,
      serviceOptions.zzb,
    )
  }

  @Throws(JSONException::class)
  override fun zze(
    requestWrapper: Any?,
    latencyTracker: zzaws?,
  ): zzhv {
    return PromptConverter.buildRequest(
      requestWrapper as RequestWrapper,
      latencyTracker,
      null,
    )
  }

  override fun zzf(aicoreResult: Any?) =
    PromptConverter.toGenerateContentResponse(aicoreResult as zzhy)
}
