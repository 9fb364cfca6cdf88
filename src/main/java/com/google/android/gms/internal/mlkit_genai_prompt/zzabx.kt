package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import com.google.mlkit.genai.common.GenAiException
import com.google.mlkit.genai.prompt.GenerateContentRequest
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Generates content, optionally through an explicit or implicit prefix cache. */
class zzabx(
  executorRegistry: com.google.mlkit.common.internal.zzc,
  @JvmField val zzc: AiCorePromptAdapter,
  @JvmField val zzd: zzyg,
  @JvmField val zze: zzacn,
  @JvmField val zzf: AiCorePromptAdapter,
  @JvmField val zzg: zzacn,
) {
  @JvmField val zzh = MlKitThreadPool()
  @JvmField val zzi: CoroutineScope = CoroutineScope(zzh.asCoroutineDispatcher())
  @JvmField val zzj = FeatureDownloader(zzc, listOf(zzf))
  @JvmField val zzk: zzzo
  @JvmField val zzl: zzaci

  companion object {
    @JvmField val zzn = lazy { ServiceProviderFactory.APPLICATION_CONTEXT_FACTORY() as Context }
  }

  init {
    // Shared stores are created once, with double-checked locking.
    zzk =
      zzzo.zzc
        ?: synchronized(zzzo.zza) {
          // Re-checked under the lock because another thread may have created the shared store
          // after the unlocked read. Without this, two stores could exist for the same directory.
          zzzo.zzc
            ?: zzzo(
                zzzb(
                  zzh,
                  ".mlkit_genai_prompt_explicit_prefix_cache",
                  zzzq.zza,
                )
              )
              .also { zzzo.zzc = it }
        }
    zzl =
      zzaci.zzc
        ?: synchronized(zzaci.zza) {
          // The same double-checked pattern as above. One implicit-cache store is shared by every
          // instance.
          zzaci.zzc
            ?: zzaci(
                zzzb(
                  zzh,
                  ".mlkit_prefix_cache",
                  zzzq.`zza$2`,
                )
              )
              .also { zzaci.zzc = it }
        }
  }

  /** Runs a request against the explicitly cached context stored under [cachedContextName]. */
  @Throws(GenAiException::class)
  suspend fun zzA(
    request: GenerateContentRequest,
    latency: zzaws?,
    cachedContextName: String,
    responseClass: KClass<*>?,
    streaming: Boolean,
  ): Any? {
    val currentBaseModel: String = zzaxs.zzD(zzc)
    val context = zzzq.zza_3()
    // Entries are keyed by both name and the current base model, so a context cached under another
    // model is reported as not found.
    val storedContext =
      zzzo.zza(zzk, context, cachedContextName, currentBaseModel)
        ?: throw GenAiException(
          -103,
          "Cached context not found for name: $cachedContextName",
          null,
        )
    val openContext = zzzq.zza_3()
    val fileStore = zzk.zzb as zzzb
    val pfd =
      withContext(
        (fileStore.zzh as CoroutineScope).coroutineContext,
        zzyp(storedContext, fileStore, openContext, null),
      )
        ?: throw GenAiException(
          -103,
          "Failed to open cached context for name: $cachedContextName",
          null,
        )

    // Identify which runner to use
    val runner = if (responseClass != null) zzg else zze
    val requestParameters = RequestWrapper(request, responseClass, streaming)
    val promptPrefix = storedContext.promptPrefix
    val cacheParameters =
      PrefixParameters(
        if (promptPrefix.isEmpty()) emptyList()
        else listOf(zzhp.zzm(0, promptPrefix)),
        null,
        pfd,
      )
    return zzacn.zzc(runner, requestParameters, cacheParameters, latency)
  }

  /**
   * Checks whether prefix caching is supported and the status reported by [zzd] is 3.
   *
   * @return Boolean - true if both hold, false otherwise.
   */
  suspend fun zzB(): Boolean {
    // Short-circuits, so the status is queried only when the capability is listed.
    if (!zzD()) {
      return false
    }

    val status = zzyg.zzb(zzd)
    return status == 3
  }

  /**
   * Checks whether prefix caching is supported and the status reported by [zze] is 3.
   */
  suspend fun zzC(): Boolean {
    if (!zzD()) {
      return false
    }

    val status = zzacn.zzb(zze)
    return status == 3
  }

  /** Returns whether the model metadata lists capability 3 (prefix caching). */
  suspend fun zzD(): Boolean {
    try {
      val metadata: zzhq = zzaxs.zzb(zzc)
      return metadata.zza.contains(3)
    } catch (e: GenAiException) {
      Log.w("GenerativeModel", "Failed to get metadata for prefix caching check", e)
    }

    return false
  }

  /** Generates a response, dispatching to a named cached context when one is given. */
  @Suppress("UNCHECKED_CAST", "REDUNDANT_ELSE_IN_WHEN", "UNREACHABLE_CODE")
  @Throws(GenAiException::class)
  suspend fun zzy(request: GenerateContentRequest, streaming: Boolean): Any? {
    val cachedName = ""
    val response: KClass<*>? = null
    val latency: zzaws? = null

    // 1. Dispatch to cached context if requested
    if (cachedName.length > 0) {
      if (!zzC()) {
        throw GenAiException(
          -103,
          "Prefix Caching feature is not available.",
          null,
        )
      }

      return zzA(request, latency, cachedName, response, streaming)
    }

    // 2. Generate without a cache
    val client = if (response != null) zzf else zzc
    return client.zzN(RequestWrapper(request, response, streaming), latency)
  }

  /**
   * Generates a response through the implicit prefix cache, creating the cache when it is missing.
   * Returns null when the caller should fall back to generating without a cache.
   */
  suspend fun zzz(
    request: GenerateContentRequest,
    latency: zzaws?,
    response: KClass<*>?,
    streaming: Boolean,
  ): Any? {
    var shouldClearCache = false
    val baseModel: String = try {
      zzaxs.zzD(zzc)
    } catch (e: GenAiException) {
      Log.w("GenerativeModel", "Failed to get base model name, falling back to major processor", e)
      // Without a base model name no cache entry can be matched, so the caller falls back to
      // uncached generation.
      return null
    }

    val prefixMessages: List<zzhp> = emptyList()

    val context = zzzq.zza_3()
    var cacheInfo: ImplicitCacheMetadata? =
      zzaci.zzb(
        zzl,
        context,
        zzzq.zzb(prefixMessages),
        baseModel,
      )

    // 1. Try to create cache if it doesn't exist
    if (cacheInfo == null && zzB()) {
      try {
        val pfd =
          zzaci.zzd(
            zzl,
            zzzq.zza_3(),
            zzzq.zzb(prefixMessages),
            baseModel,
          )
        if (pfd != null) {
          // When a new cache is written, the descriptor goes in the second slot. When a cache is
          // read (here at step 2 and in zzA), it goes in the third.
          val cacheParameters = PrefixParameters(prefixMessages, pfd, null)

          coroutineScope(zzyf(zzd, cacheParameters, null))
          // Refresh cache info after creation
          cacheInfo =
            zzaci.zzb(
              zzl,
              zzzq.zza_3(),
              zzzq.zzb(prefixMessages),
              baseModel,
            )
        } else {
          Log.w("GenerativeModel", "Failed to open file descriptor to create cache for prefix")
          shouldClearCache = true
        }
      } catch (e: GenAiException) {
        Log.w("GenerativeModel", "Failed to create cache for prefix", e)
        shouldClearCache = true
      }
    }

    // 2. Perform inference using the cache if available
    if (cacheInfo != null && zzC()) {
      try {
        val pfd = zzaci.zzc(zzl, zzzq.zza_3(), cacheInfo)
        if (pfd != null) {
          val runner = if (response != null) zzg else zze
          val requestParameters = RequestWrapper(request, response, streaming)
          val cacheParameters = PrefixParameters(prefixMessages, null, pfd)
          return zzacn.zzc(
            runner,
            requestParameters,
            cacheParameters,
            latency,
          )
        } else {
          Log.w("GenerativeModel", "Failed to open cache for prefix")
          shouldClearCache = true
        }
      } catch (e: GenAiException) {
        Log.w("GenerativeModel", "Inference failed with prefix cache, retry without cache.", e)
        shouldClearCache = true
      }
    }

    // 3. Clear cache if creating or using it failed
    if (shouldClearCache) {
      // The entry is looked up afresh rather than reusing cacheInfo, which is still null when
      // creation failed.
      val cleanContext = zzzq.zza_3()
      val cleanupInfo =
        zzaci.zzb(
          zzl,
          cleanContext,
          zzzq.zzb(prefixMessages),
          baseModel,
        )
      if (cleanupInfo != null) {
        // The entry is removed so that the next call tries to create the cache again instead of
        // reusing one that failed.
        zzl.zzb.zzw(zzzq.zza_3(), cleanupInfo.name)
      }
    }

    // Null tells the caller to generate without a cache. This covers a missing cache, an
    // unavailable feature and any failure above.
    return null
  }
}
