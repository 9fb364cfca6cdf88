/*
 * Builds structured log events for a prompt session's creation, inference and close, and passes
 * each to a shared logger with a metric event chosen by the cache mode and the event kind. The
 * interface callbacks only route. Create and close build a session event directly. Progress
 * callbacks go to emitInference. Response callbacks go to emitResponse, which relies on
 * buildMetadata and countRequestTokens for request details. Every event carries the same
 * per-instance config. A cache mode whose ordinal is above 1 makes countRequestTokens,
 * buildMetadata and toMetricEvent throw StartupException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.appcompat.widget.TintTypedArray
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiProcessor
import androidx.emoji2.text.MetadataRepo
import androidx.startup.StartupException
import com.google.mlkit.common.internal.zzc
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.GenerateContentResponse
import com.google.mlkit.genai.prompt.TextPart
import java.util.ArrayList

/** Logs the events of a prompt session: creation, inference and close. */
class GenAiEventEmitter(
  executorRegistry: zzc,
  private val mode: CacheMode,
) : zzaaf {

  /**
   * Built once per emitter and attached to every session and inference event, so changing it
   * changes what all of them report.
   */
  private val config =
    zzauf(
      zzzo(
        zzaue.GENERATION_MODE_REGENERATIVE
      ),
    )

  init {
    // Creates the shared instance once, guarded by double-checked locking.
    if (SharedInstance.instance == null) {
      synchronized(SharedInstance.lock) {
        if (SharedInstance.instance == null) {
          val sharedInstance = SharedInstance()
          SessionCache(1000)
          SharedInstance.instance = sharedInstance
        }
      }
    }
  }

  /**
   * Property initializers and init blocks run in declaration order, so the logger is fetched only
   * after the shared instance exists.
   */
  private val logger = LoggerProvider.getLoggerInstance()

  /**
   * The session event goes into mIdentifier and is logged as CREATE; zzc puts the same kind of
   * event into mCertificates and logs it as CLOSE.
   */
  override fun zza() {
    val eventBuilder = FontRequest(2)
    val sessionEvent = zzatq()
    sessionEvent.zza = config
    eventBuilder.mIdentifier = zzatv(sessionEvent)
    val event = EmojiProcessor(eventBuilder)
    logger.log(event, toMetricEvent(mode, zzaae.CREATE))
  }

  /**
   * Progress with no request attached, so the event carries byte counts but no request metadata.
   */
  override fun zzb(
    numberOfBytesProcessed: Int,
    totalBytes: Int,
  ) =
    emitInference(
      metadata = null,
      bytesProcessed = numberOfBytesProcessed,
      totalBytes = totalBytes,
      candidatesCount = 0,
      candidatesTokenCount = 0,
    )

  override fun zzc() {
    val eventBuilder = FontRequest(2)
    val sessionEvent = zzatq()
    sessionEvent.zza = config
    eventBuilder.mCertificates = zzatr(sessionEvent)
    val event = EmojiProcessor(eventBuilder)
    logger.log(event, toMetricEvent(mode, zzaae.CLOSE))
  }

  override fun zzd(
    metadata: zzauj,
    request: Any?,
    response: Any?,
  ) = emitResponse(metadata, request, response, null)

  fun emitInference(
    metadata: RequestWrapper?,
    bytesProcessed: Int,
    totalBytes: Int,
    candidatesCount: Int,
    candidatesTokenCount: Int,
  ) {
    val details = zzauj()
    details.zza = bytesProcessed
    details.zzb = zzaqf.zza(totalBytes)
    // Zero counts leave zzh and zzi unset. For example, emitInference(null, 10, 100, 0, 0) sets
    // only zza=10 and zzb from 100, and it also skips mEmojiCharArray.
    if (candidatesCount != 0) {
      details.zzh = candidatesCount
    }
    if (candidatesTokenCount != 0) {
      details.zzi = candidatesTokenCount
    }

    val inferenceBuilder = MetadataRepo()
    inferenceBuilder.mMetadataList = config
    inferenceBuilder.mRootNode = zzauk(details)
    if (metadata != null) {
      inferenceBuilder.mEmojiCharArray = buildMetadata(metadata, false)
    }

    val eventBuilder = FontRequest(2)
    eventBuilder.mQuery = zzatx(inferenceBuilder)
    val event = EmojiProcessor(eventBuilder)
    logger.log(event, toMetricEvent(mode, zzaae.INFERENCE))
  }

  override fun zzh(metadata: zzauj, request: Any?, response: Any?, rawResult: Any?) =
    emitResponse(metadata, request, response, rawResult)

  fun emitResponse(
    metadata: zzauj,
    request: Any?,
    response: Any?,
    extensionResult: Any?,
  ) {
    // Unchecked casts: a request or response of another type throws ClassCastException before
    // anything is logged.
    val generateContentRequest = (request as RequestWrapper).generateContentRequest

    // Counts function calls across all candidates; candidates with 1 and 2 calls give 3, and any
    // nonzero total marks hasFunction in the request metadata.
    val functionCandidatesCount = (response as GenerateContentResponse).candidates.sumOf { candidate -> candidate.functionCalls.size }
    // Total characters of the additional candidates' texts; "ab" and "cde" give 5.
    val candidatesCount = response.additionalCandidates.sumOf { it.text.length }

    // zzd passes null here, so the status code falls back to 0.
    val responseMetadata = extensionResult as? zzhy
    val modelParams = responseMetadata?.zzb
    val functionCallingStatusCode = modelParams?.zzbp ?: 0

    // Picks the enum entry whose zzk equals the code; an unmatched code becomes
    // FUNCTION_CALLING_STATUS_UNSPECIFIED.
    val functionCallingStatus =
      zzaub.values().find { it.zzk == functionCallingStatusCode }
        ?: zzaub.FUNCTION_CALLING_STATUS_UNSPECIFIED

    val eventBuilder = FontRequest(2)
    val inferenceBuilder = MetadataRepo()
    inferenceBuilder.mMetadataList = config
    inferenceBuilder.mEmojiCharArray = buildMetadata(request, functionCandidatesCount > 0)
    // Writes into the caller's metadata object: zzd gets the request text length, and zze gets the
    // longest candidate text length, or 0 with no candidates.
    metadata.zzd = countRequestTokens(generateContentRequest)
    metadata.zze = response.candidates.maxOfOrNull { it.text.length } ?: 0
    inferenceBuilder.mRootNode = zzauk(metadata)

    val statsBuilder = TintTypedArray(11)
    statsBuilder.mContext = candidatesCount
    statsBuilder.mWrapped = functionCandidatesCount
    statsBuilder.mTypedValue = functionCallingStatus
    inferenceBuilder.mTypeface = zzauc(statsBuilder)

    eventBuilder.mQuery = zzatx(inferenceBuilder)
    val event = EmojiProcessor(eventBuilder)
    logger.log(event, toMetricEvent(mode, zzaae.INFERENCE))
  }

  override fun zzj(
    metadata: Any?,
    numberOfBytesProcessed: Int,
    totalBytes: Int,
  ) = emitInference(metadata as RequestWrapper?, numberOfBytesProcessed, totalBytes, 0, 0)

  /**
   * Counts characters of TextParts, not model tokens, and ignores other part kinds; contents "hi"
   * and "there" give 7.
   */
  fun countRequestTokens(request: GenerateContentRequest): Int {
    val inputLength =
      request.contents.sumOf { content -> content.parts.filterIsInstance<TextPart>().sumOf { it.textString.length } }
    return when (mode.ordinal) {
      0, 1 -> inputLength
      else -> throw StartupException()
    }
  }

  fun buildMetadata(
    request: RequestWrapper,
    hasFunction: Boolean,
  ): zzatz {
    val generateContentRequest = request.generateContentRequest
    val modalities = ArrayList<zzatn>()
    // Parts are walked without being collected.
    for (content in generateContentRequest.contents) {
      for (part in content.parts) {
      }
    }

    // Exactly one modality entry is produced, typed as text, whatever parts the request holds.
    val modalityBuilder = TintTypedArray(10)
    modalityBuilder.mContext = zzatm.MODALITY_TYPE_TEXT
    modalityBuilder.mWrapped = countRequestTokens(generateContentRequest).toLong()
    // Gives the same sum as countRequestTokens for modes 0 and 1.
    val textLength =
      generateContentRequest.contents.sumOf { content -> content.parts.filterIsInstance<TextPart>().sumOf { it.textString.length } }
    val tokenBuilder = EmojiProcessor(19, false)
    tokenBuilder.mMetadataRepo =
      when (mode.ordinal) {
        0, 1 -> textLength
        else -> throw StartupException()
      }
    tokenBuilder.mGlyphChecker = 0
    modalityBuilder.mTypedValue = zzauy(tokenBuilder)
    modalities.add(zzatn(modalityBuilder))

    val metadataBuilder = zzaty()
    // Temperature and candidate count come from the request; the other fields are fixed.
    metadataBuilder.zza = generateContentRequest.temperature
    metadataBuilder.zzb = 0
    metadataBuilder.zze = 3
    metadataBuilder.zzc = 1
    metadataBuilder.zzd = generateContentRequest.candidateCount
    metadataBuilder.zzf = zzof.zzq(modalities)

    // Parts of non-empty contents are walked without being collected.
    for (content in generateContentRequest.contents) {
      if (content.parts.isEmpty()) {
        continue
      }
      for (part in content.parts) {
      }
    }

    val optionsBuilder = FontRequest(3)
    optionsBuilder.mProviderAuthority = false
    // Set when an output class is present; mQuery reflects function calls seen in the response and
    // is false for calls from emitInference.
    optionsBuilder.mProviderPackage = request.outputClass != null
    optionsBuilder.mQuery = hasFunction
    optionsBuilder.mIdentifier = false
    optionsBuilder.mCertificates = false
    metadataBuilder.zzg = zzatp(optionsBuilder)
    metadataBuilder.zzh = 0
    return zzatz(metadataBuilder)
  }

  companion object {
    // Maps the cache mode and request type to the metric event that is logged.
    @JvmStatic
    fun toMetricEvent(
      cacheMode: CacheMode,
      requestType: zzaae,
    ): MetricEvent =
      when (cacheMode.ordinal) {
        // The outer branch selects plain or cache-backed event names by cache mode ordinal, and
        // the inner one selects by request ordinal.
        0 ->
          when (requestType.ordinal) {
            0 -> MetricEvent.SAPI_PROMPT_CREATE
            1 -> MetricEvent.SAPI_PROMPT_INFERENCE
            2 -> MetricEvent.SAPI_PROMPT_COUNT_TOKENS
            3 -> MetricEvent.SAPI_PROMPT_CLOSE
            else -> throw StartupException()
          }
        // Request ordinal 2 maps to SAPI_PROMPT_COUNT_TOKENS in both modes. Ordinal 3 here gives
        // SAPI_PROMPT_INFERENCE_WITH_CACHE_CLOSE, and any ordinal above 3 throws StartupException.
        1 ->
          when (requestType.ordinal) {
            0 -> MetricEvent.SAPI_PROMPT_INFERENCE_WITH_CACHE_CREATE
            1 -> MetricEvent.SAPI_PROMPT_INFERENCE_WITH_CACHE_INFERENCE
            2 -> MetricEvent.SAPI_PROMPT_COUNT_TOKENS
            3 -> MetricEvent.SAPI_PROMPT_INFERENCE_WITH_CACHE_CLOSE
            else -> throw StartupException()
          }
        else -> throw StartupException()
      }
  }
}
