/*
 * Coroutine body that opens a cache entry's file as a ParcelFileDescriptor and returns null on any
 * IOException. The file is looked up by the entry's zzb name in the directory from zzzb.zzz.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Opens a cached file for reading; drops its index entry when the file is gone. */
class zzyp(
  @JvmField val zzc: zzzd,
  @JvmField val zzd: zzzb,
  @JvmField val zze: Context,
  continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> ParcelFileDescriptor? {
  override suspend fun invoke(scope: CoroutineScope): ParcelFileDescriptor? {
    val entry = zzc
    val name = entry.zza()
    val cacheDir = zzd.zzz(zze)
    val targetFile = File(cacheDir, entry.zzb())
    val result =
      try {
        val exists = targetFile.exists()
        val openFile: ParcelFileDescriptor?
        if (exists) {
          openFile = ParcelFileDescriptor.open(targetFile, 268435456)
        } else {
          Log.w("CacheFileManager", "Cache file not found for name: " + name + ". Cleaning up index.")
          zzd.zzw(zze, name)
          // The index is cleaned up before the throw. FileNotFoundException is an IOException, so
          // a missing file is also logged as an error and ends in null.
          throw FileNotFoundException("Cache file not found for name: $name")
        }
        openFile
      } catch (e: IOException) {
        Log.e("CacheFileManager", "Failed to open cache for reading", e)
        null
      }
    return result
  }
}
