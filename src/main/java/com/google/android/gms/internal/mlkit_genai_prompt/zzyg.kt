/*
 * Turns a PrefixParameters input, which holds prefix messages and a file descriptor to write, into
 * a zzhv request, runs it through the base class, and maps any zzhy result to true. zza runs the
 * base request through the companion zzb, which turns a GenAiException into 0. zze checks the
 * input before building the request, and zzd builds the client options from zzia.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.emoji2.text.EmojiProcessor
import com.google.mlkit.genai.common.GenAiException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Request handler whose input is a [PrefixParameters] and whose result mapping always yields true.
 */
class zzyg(access: Int, listener: zzawv) :
  zzaxs(access, listener) {

  @JvmField val zzb = ConcurrentHashMap<Any, Any>()

  init {
    val executor = zzc.zzf
    CoroutineScope(executor.asCoroutineDispatcher())
  }

  /**
   * The companion zzb catches GenAiException from the base run, so callers get 0 instead of the
   * exception.
   */
  override suspend fun zza(): Any? {
    return zzb(this)
  }

  override fun zzd(aiCoreClient: zzgn, aiFeature: zzeh): zziw {
    val defaultBlockThreshold = zzzq(15)
    val options = zzia(aiCoreClient, defaultBlockThreshold, aiFeature)
    val client = zziw(options.zza, options.zzc, options.zzb)
    return client
  }

  @Throws(GenAiException::class)
  override fun zze(input: Any?, latencyTracker: zzaws?): zzhv {
    // Any input other than PrefixParameters makes this cast throw ClassCastException.
    val request = input as PrefixParameters
    val messages = request.prefixMessages
    // An empty message list fails with code 0 before the descriptor is checked, and a null
    // descriptor fails with -103.
    if (messages.isEmpty()) {
      throw GenAiException(0, "Prompt prefix is empty", null)
    }
    val fileDescriptorToWrite = request.fileDescriptorToWrite
    if (fileDescriptorToWrite == null) {
      throw GenAiException(-103, "File descriptor to write is null", null)
    }
    // promptPrefix comes from zzof.zzq on zzpa.zza, not from the request, and a null value throws
    // IllegalStateException naming the missing property.
    val promptPrefix = zzof.zzq(zzpa.zza)
    val outputOptions = EmojiProcessor(26, this, request)
    if (promptPrefix == null) {
      val sb = StringBuilder()
      if (promptPrefix == null) {
        sb.append(" promptPrefix")
      }
      val errorMessage = "Missing required properties:" + sb
      throw IllegalStateException(errorMessage)
    }
    val requestMessages = zzhs(promptPrefix, null, 1, fileDescriptorToWrite, outputOptions)
    val builder = zzhv.zzy()
    builder.zzo = requestMessages
    // The file descriptor and output options go into the zzhs value in zzo, and the prefix
    // messages go into zza after passing through zzof.zzq.
    builder.zza = zzof.zzq(messages)
    return builder.zzu()
  }

  override fun zzf(aicoreResult: Any?): Any {
    aicoreResult as zzhy
    return true
  }

  companion object {
    /** Runs the base request; a [GenAiException] yields 0 instead. */
    @JvmStatic
    suspend fun zzb(client: zzyg): Any? {
      val result =
        try {
          zzaxs.zzE(client)
        } catch (e: GenAiException) {
          0
        }
      return result
    }
  }
}
