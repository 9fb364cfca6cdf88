package com.google.android.gms.internal.mlkit_genai_prompt

import kotlinx.coroutines.guava.await
import org.json.JSONException

internal class AiCorePromptAdapter(
  featureId: Int,
  responseListener: ResponseListener,
) : BaseModelClient(featureId, responseListener) {

  // Reuses the cached LLM service if there is one, otherwise builds it from the AICore client,
  // then queries it on the service's own executor.
  suspend fun queryService(): Any {
    // Read once into a local, so the null check and the future built from it see the same instance
    // even if llmService changes meanwhile.
    val cachedService = llmService
    val serviceFuture =
      if (cachedService != null) FutureUtils.immediate(cachedService)
      else
        FutureUtils.transform(
          aiCoreClientFuture(),
          { client -> createSession(client, aiFeature) },
          config.executor,
        )
    // await suspends until the service is ready; the cast throws if it is not a
    // PromptServiceClient.
    val service = serviceFuture.await() as PromptServiceClient
    val executor = service.executor
    // Both lookups and the status conversion run on the service's executor, not config.executor.
    return FutureUtils.transform(
        FutureUtils.transformAsync(
          service.getFeatures(),
          { features -> service.getFeatureStatus(features) },
          executor,
        ),
        { status -> toFeatureStatus(status) },
        executor,
      )
      .await()
  }

  override fun createSession(
    aiCoreClient: AiCoreClient,
    aiFeature: DownloadCallback,
  ): PromptServiceClient {
    val serviceOptions = LlmServiceOptions(aiCoreClient, ServiceConfig(15), aiFeature)
    return PromptServiceClient(
      serviceOptions.connection,
      serviceOptions.downloadCallback,
      serviceOptions.llmOptions,
    )
  }

  @Throws(JSONException::class)
  override fun toAiCoreRequest(
    requestWrapper: RequestWrapper,
    latencyTracker: LatencyTracker?,
  ): LlmRequest {
    return PromptConverter.buildRequest(
      requestWrapper,
      latencyTracker,
      null,
    )
  }

  override fun toPromptResult(aicoreResult: AiCoreResult) =
    PromptConverter.toGenerateContentResponse(aicoreResult)
}
