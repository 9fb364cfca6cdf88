/*
 * Finds, opens and creates cache entries named by a key joined to a model name, with storage done
 * through zzb. Opening runs zzyp and creating runs zzyr, both on zzb.zzh's coroutine context.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import java.util.UUID
import kotlinx.coroutines.withContext

class zzaci(@JvmField val zzb: zzzb) {

  companion object {
    @JvmField
    @Volatile
    var zzc: zzaci? = null
    @JvmField
    val zza: zzzq = zzzq(5)

    @JvmStatic
    fun zzk(prefixCacheKey: String, modelName: String): String {
      // Example: key "abc" with model "m1" gives "abc_m1"; an empty model still yields "abc_".
      return "${prefixCacheKey}_$modelName"
    }

    // Callers in zzabx pass the store first.
    @JvmStatic
    suspend fun zzb(store: zzaci, context: Context, cacheId: String, modelName: String) =
      store.zzb(context, cacheId, modelName)

    @JvmStatic
    suspend fun zzc(store: zzaci, context: Context, cacheMetadata: ImplicitCacheMetadata) =
      store.zzc(context, cacheMetadata)

    @JvmStatic
    suspend fun zzd(store: zzaci, context: Context, cacheId: String, modelName: String) =
      store.zzd(context, cacheId, modelName) as ParcelFileDescriptor?
  }

  suspend fun zzb(context: Context, cacheId: String, modelName: String): ImplicitCacheMetadata? {
    if (cacheId.isEmpty()) return null

    val id = zzk(cacheId, modelName)
    val result = if (id.isEmpty()) {
      null
    } else {
      zzb.zzt(context, zzys(id, null)) as ImplicitCacheMetadata?
    }

    // Discards an entry whose stored model differs from the requested one, and yields null when
    // nothing was found.
    return result.takeIf { it?.modelName == modelName }
  }

  suspend fun zzc(context: Context, cacheMetadata: ImplicitCacheMetadata): ParcelFileDescriptor? {
    val cacheName = cacheMetadata.name

    val entry = if (cacheName.isEmpty()) {
      null
    } else {
      zzb.zzt(context, zzys(cacheName, null)) as ImplicitCacheMetadata?
    }

    // A missing entry ends here without opening anything or touching the access time.
    val result = entry ?: return null
    val parcelFileDescriptor = withContext(zzb.zzh.coroutineContext, zzyp(result, zzb, context, null))

    // Access time is refreshed only when a descriptor was obtained, so a failed open leaves the
    // entry's place in the least-recent order unchanged.
    if (parcelFileDescriptor != null) {
      val timestamp = System.currentTimeMillis()
      val updatedMetadata = ImplicitCacheMetadata(cacheName, result.path, timestamp, result.modelName)
      zzb.zzu(context, CachePutAction(cacheName, updatedMetadata, zzb, context))
    }
    return parcelFileDescriptor
  }

  suspend fun zzd(context: Context, cacheId: String, modelName: String): Any? {
    if (cacheId.isEmpty()) return null

    val cacheName = zzk(cacheId, modelName)
    val timestamp = System.currentTimeMillis()
    // Path joins the millisecond timestamp with the first 8 characters of a random UUID, e.g.
    // cache_1000_1a2b3c4d.
    val uuid = UUID.randomUUID().toString().substring(0, 8)
    val cachePath = String.format("cache_%s_%s", timestamp, uuid)

    val currentTime = System.currentTimeMillis()
    val cacheMetadata = ImplicitCacheMetadata(cacheName, cachePath, currentTime, modelName)
    // zzacc is passed so that, past ten entries, the ones with the oldest access times can be
    // picked for removal.
    return withContext(zzb.zzh.coroutineContext, zzyr(cacheMetadata, zzb, context, zzacc(), null))
  }
}
