package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.FutureCallback

/**
 * Several helpers of the prompt client under one name; `$r8$classId` picks the role and [zzb]
 * holds what the role works on.
 * - 0 (a feature): asks the service for the feature's status (IAICoreService transaction 6).
 * - 1 (a session): when preparing the session fails, lets the next call prepare it again.
 * - 2 (a zzzb): the store of explicitly cached contexts.
 * - 3 (a completer): completes a generate request with its result or error.
 * - 4 (a zzaws): the latency tracker that streaming events go to.
 * - 5 (a zzaue): the generation mode a telemetry record is logged with (read by zzauf).
 */
class zzzo private constructor(
  @JvmField val `$r8$classId`: Int,
  @JvmField val zzb: Any?,
) : zzgm, zzhg, FutureCallback<Any?> {
  constructor(feature: zzeh) : this(0, feature)

  constructor(client: zziw) : this(1, client)

  constructor(store: zzzb) : this(2, store)

  constructor(completer: CallbackToFutureAdapter.Completer<*>) : this(3, completer)

  constructor(latencyTracker: zzaws) : this(4, latencyTracker)

  constructor(generationMode: zzaue) : this(5, generationMode)

  /** Role 0: the feature status the service reports. */
  @Throws(zzeb::class)
  override fun zza(input: Any?): Any {
    val proxy = input as zzao
    val feature = zzb as zzeh
    val data = proxy.zza()
    data.writeInt(1)
    feature.zzk().writeToParcel(data, 0)
    val reply = proxy.zzb(data, 6)
    val status = reply.readInt()
    reply.recycle()
    return status
  }

  /** Role 3: the result of the request. */
  @Suppress("UNCHECKED_CAST")
  override fun zza(coreResult: zzhy) {
    (zzb as CallbackToFutureAdapter.Completer<Any?>).set(coreResult)
  }

  /** Role 3: the error the request ended with. */
  override fun zzc(i: Int, errorResponse: zzr?) {
    val completer = zzb as CallbackToFutureAdapter.Completer<*>
    if (errorResponse == null) {
      completer.setException(zzeb(3, i, "Inference failed.", null, null))
    } else {
      completer.setException(
        zzeb(errorResponse.zza, errorResponse.zzb, errorResponse.message, null, errorResponse.zzd)
      )
    }
  }

  override fun onSuccess(result: Any?) {}

  /** Role 1: a failed preparation is dropped, so the next call prepares the session again. */
  override fun onFailure(t: Throwable) {
    val client = zzb as zziw
    synchronized(client.zzh) { client.zzk = null }
  }

  companion object {
    /** The store of the process, once made. */
    @JvmField @Volatile var zzc: zzzo? = null
    /** Guards the making of [zzc]. */
    @JvmField val zza = Any()

    /**
     * The cached context stored under [name] for [modelName], or null when there is none or it was
     * stored for another model.
     */
    @JvmStatic
    suspend fun zza(
      store: zzzo,
      context: Context,
      name: String,
      modelName: String,
    ): ExplicitCacheMetadata? {
      if (name.isEmpty()) return null
      val entry = (store.zzb as zzzb).zzt(context, zzys(name, null)) as ExplicitCacheMetadata?
      return entry.takeIf { it?.modelName == modelName }
    }
  }
}
