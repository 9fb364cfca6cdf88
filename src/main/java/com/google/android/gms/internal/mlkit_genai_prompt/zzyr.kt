/*
 * Coroutine body that first records the entry in the cache index through zzzb.zzu with zzyq, which
 * may evict other entries. It then opens the entry's file, in the directory from zzzb.zzz, for
 * writing.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Registers the entry in the cache index, then opens its file for writing. */
class zzyr(
  @JvmField val zzd: ImplicitCacheMetadata,
  @JvmField val zze: zzzb,
  @JvmField val zzf: Context,
  @JvmField val zzg: zzacc,
  continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> ParcelFileDescriptor? {
  override suspend fun invoke(scope: CoroutineScope): ParcelFileDescriptor? {
    val entry = zzd
    val name = entry.name
    val fileName = entry.path
    val targetFile = File(zze.zzz(zzf), fileName)

    zze.zzu(zzf, zzyq(name, zze, zzf, entry, zzg, null))

    return try {
      val openFile = ParcelFileDescriptor.open(targetFile, 671088640)
      openFile
    } catch (e: IOException) {
      Log.e("CacheFileManager", "Failed to open cache for writing", e)
      // If opening fails, zzzb.zzw is called with the entry's name, the same call zzyp makes for a
      // missing file, and null is returned.
      zze.zzw(zzf, name)
      null
    }
  }
}
