package com.google.android.gms.internal.mlkit_genai_prompt

import android.os.SystemClock
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.genai.common.DownloadCallback
import com.google.mlkit.genai.common.GenAiException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.guava.await

/**
 * A client of one feature of the on-device model service: it finds the feature, opens a session
 * (zziw) for it, downloads it, and runs requests through it. Subclasses turn their input into a
 * request (zze) and the service result into theirs (zzf). The listener hears about every request.
 */
abstract class zzaxs(
  /** The id of the feature, as the service knows it. */
  @JvmField val zza: Int,
  @JvmField val zze: zzawv,
) {
  /** The connection to the service. */
  @JvmField val zzc: zzgn = zzgn.zzb(MlKitContext.getInstance().applicationContext)
  /** The feature, once found. */
  @JvmField @Volatile var zzf: zzeh? = null
  /** The session of the feature, once opened. */
  @JvmField @Volatile var zzg: zziw? = null
  /** Whether the next request is the first of this client; reported once with its metrics. */
  @JvmField @Volatile var zzh: Boolean = true

  /** The status of the feature for this client: 0 unavailable, 1 and 2 to download, 3 ready. */
  abstract suspend fun zza(): Any?

  /** Opens the session of the feature. */
  abstract fun zzd(aiCoreClient: zzgn, aiFeature: zzeh): zziw

  /** The service request for an input of this client. */
  @Throws(GenAiException::class)
  abstract fun zze(input: Any?, latencyTracker: zzaws?): zzhv

  /** The result of this client for a service result. */
  abstract fun zzf(aicoreResult: Any?): Any

  /** The feature, found once through the service. */
  fun zzF(): ListenableFuture<*> {
    val found = zzf
    if (found != null) {
      return zzqn.zza(found)
    }
    val feature =
      zzc.zzy(32, zza, zzgj(zza), "AiCore service failed to get feature $zza")
    return zzqn.zzb(feature, zzawz(this, 1), zzqe.INSTANCE)
  }

  /** The session of the feature, opened once. */
  fun zzH(): ListenableFuture<*> {
    val session = zzg
    if (session != null) {
      return zzqn.zza(session)
    }
    return zzqn.zzb(zzF(), zzawz(this, 0), zzc.zzf)
  }

  /**
   * Runs one request: builds it from the input, sends it through the session, and converts the
   * result. The listener gets the metrics, the input and the result; a failure arrives as a
   * [GenAiException].
   */
  @Throws(GenAiException::class)
  suspend fun zzN(input: Any?, latency: zzaws?): Any? {
    val startTime = SystemClock.elapsedRealtime()
    val firstTextTime = AtomicLong(0)
    val tracker = latency?.let { zzaws(this, firstTextTime, startTime, it) }
    val sent = zzqn.zzf(zzH(), zzaxg(this, input, tracker), zzc.zzf)
    val converted = zzqn.zzb(sent, zzaxh(this, firstTextTime, startTime, input), zzc.zzf)
    return zzqn.zzd(converted, zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await()
  }

  /**
   * Starts the download of the feature; the callback hears how it goes. Fails with a
   * [GenAiException] when the feature or the service cannot be reached.
   */
  @Throws(GenAiException::class)
  suspend fun zzG(callback: DownloadCallback) {
    val feature = zzqn.zzd(zzF(), zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await() as zzeh
    zzqn.zzd(zzc.zze(), zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await()
    zzqn.zzf(zzqn.zza(feature), zzfl(1, this, callback), zzc.zzf)
  }

  companion object {
    /** The statuses at which a feature is to be downloaded. */
    @JvmField val zzb: zzom = zzom.zzb(1, 2)

    /** The status of the client's feature, as the service reports it. */
    @JvmStatic
    @Throws(GenAiException::class)
    suspend fun zzE(client: zzaxs): Int {
      val status = zzqn.zzf(client.zzF(), zzaxa(1, client), client.zzc.zzf)
      return zzqn.zzd(status, zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await() as Int
    }

    /** The name of the base model the client's feature runs on. */
    @JvmStatic
    @Throws(GenAiException::class)
    suspend fun zzD(client: zzaxs): String {
      val feature = zzqn.zzd(client.zzF(), zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await() as zzeh
      return feature.zzb ?: ""
    }

    /** The metadata of the LLM service of the client's feature. */
    @JvmStatic
    @Throws(GenAiException::class)
    suspend fun zzb(client: zzaxs): zzhq {
      val metadata =
        zzqn.zzf(
          zzqn.zzf(client.zzH(), zzqd { (it as zziw).zzk() }, zzqe.INSTANCE),
          zzqd { prepared ->
            val session = client.zzg!!
            CallbackToFutureAdapter.getFuture<Any?> { completer ->
              val callback = zzfx("com.google.android.apps.aicore.aidl.ILLMMetadataCallback", 2)
              callback.zza = completer
              session.zzg((prepared as zzgr).zza, callback)
              "metadata"
            }
          },
          client.zzc.zzf,
        )
      val result = zzqn.zzd(metadata, zzaxa(0, zzzq.`zza$3`), zzqe.INSTANCE).await() as zzaj
      return zzhq(result.zza)
    }
  }
}
