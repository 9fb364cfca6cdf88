package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Generic utility for managing a directory of files with JSON-described metadata. */
class zzzb(
  threadPool: MlKitThreadPool,
  @JvmField val zzb: String,
  @JvmField val zzc: zzze,
) {
  /** Protects [zze]. */
  @JvmField val zzd = Mutex()
  @JvmField val zze = LinkedHashMap<String, zzzd>()
  /** Guards the start of the initialization job. */
  @JvmField val zzf = Mutex()
  @JvmField val zzh = CoroutineScope(threadPool.asCoroutineDispatcher())
  @JvmField var zzg: Job? = null

  /** Retrieves the cache directory, creating it if it doesn't exist. */
  fun zzz(context: Context): File {
    // This lives under filesDir, not cacheDir, so the system does not clear it on its own.
    val cacheDir = File(context.applicationContext.filesDir, zzb)
    if (!cacheDir.exists()) {
      cacheDir.mkdirs()
    }
    return cacheDir
  }

  /**
   * Runs [block] on the cache metadata after ensuring the cache is initialized, while holding the
   * mutex that protects the cache metadata.
   */
  suspend fun <T> zzt(context: Context, block: suspend (MutableMap<String, zzzd>) -> T): T {
    zzx(context)
    // zzd is a kotlinx Mutex, which is not reentrant, so a block that calls zzv or zzt again on
    // this instance suspends forever.
    zzd.withLock {
      return block(zze)
    }
  }

  /**
   * Runs a block of code after ensuring the cache is initialized and while holding the mutex that
   * protects the cache metadata.
   */
  @Suppress("UNCHECKED_CAST")
  suspend fun zzu(context: Context, block: suspend (MutableMap<String, zzzd>) -> Any?): Any? {
    zzx(context)
    return zzv(
      CacheUpdateAction(
        block,
        this,
        context,
      ) as suspend (MutableMap<String, zzzd>) -> Any?
    )
  }

  /** Runs the given [block] of work while holding the mutex that protects the cache metadata. */
  suspend fun <T> zzv(block: suspend (MutableMap<String, zzzd>) -> T): T {
    zzd.withLock {
      return block(zze)
    }
  }

  /** Runs the work for the cache entry [name] on the cache's dispatcher. */
  @Suppress("UNCHECKED_CAST")
  suspend fun zzw(context: Context, name: String): Any? =
    withContext(
      zzh.coroutineContext,
      zzyk(context, this, name, null) as suspend CoroutineScope.() -> Any?,
    )

  /** Starts the initialization job once and waits for it to finish. */
  @Suppress("UNCHECKED_CAST")
  suspend fun zzx(context: Context) {
    // Only the first caller launches the job; later callers reuse it. A job that has already
    // finished is never relaunched.
    zzf.withLock {
      if (zzg == null) {
        zzg = zzh.launch(block = zzym(this, context, null) as suspend CoroutineScope.() -> Unit)
      }
    }
    // The join happens after zzf is released, so concurrent callers wait on the job and not on the
    // lock.
    zzg?.join()
  }

  companion object {
    private const val TAG = "CacheFileManager"

    /** Deletes the file of [cacheFile] from the cache directory. */
    @JvmStatic
    fun zzh(manager: zzzb, context: Context, cacheFile: zzzd): Boolean {
      val file = File(manager.zzz(context), cacheFile.zzb())

      // False means the file was missing, or could not be deleted. Callers cannot tell these cases
      // apart.
      if (file.exists()) {
        try {
          if (!file.delete()) {
            Log.w(TAG, "Failed to delete cache file: ${cacheFile.zzb()}.")
            return false
          }
          return true
        } catch (e: SecurityException) {
          Log.e(TAG, "Failed to delete cache file: ${cacheFile.zzb()}", e)
          return false
        }
      }
      return false
    }

    /** Computes the metadata map on the cache's dispatcher and stores it as the current entries. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    suspend fun zzl(manager: zzzb, context: Context) {
      // The index is built before zzd is taken, so readers are blocked only during the swap below.
      val index =
        withContext(
          manager.zzh.coroutineContext,
          CacheIndexLoader(manager, context) as suspend CoroutineScope.() -> Map<String, zzzd>,
        )
      // Clearing and refilling keeps the same map instance that every zzv block receives.
      manager.zzv { map ->
        map.clear()
        map.putAll(index)
      }
    }

    /** Parses the metadata entries of [entriesArray], keyed by name; later duplicates win. */
    @JvmStatic
    fun zzr(manager: zzzb, entriesArray: JSONArray): LinkedHashMap<String, zzzd> {
      val result = LinkedHashMap<String, zzzd>()
      for (i in 0 until entriesArray.length()) {
        val entryObj = entriesArray.getJSONObject(i)
        val metadata = manager.zzc.zza(entryObj)
        if (result.containsKey(metadata.zza())) {
          Log.w(TAG, "Duplicate cache name: ${metadata.zza()}. Overwriting.")
        }
        // Re-putting an existing key keeps its first position. For names a, b, a the order is a,
        // b, and a holds the last entry's metadata.
        result[metadata.zza()] = metadata
      }
      return result
    }
  }
}
