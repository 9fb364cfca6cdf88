/*
 * Index update, run through zzzb.zzu, that stores zze under zzb and then applies the eviction
 * policy zzf to the whole map. Each entry it replaces or evicts is removed from the map and passed
 * to zzzb.zzh.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import kotlin.coroutines.Continuation

/** Puts the entry into the cache index and removes the entries chosen by the eviction policy. */
class zzyq(
  @JvmField val zzb: String,
  @JvmField val zzc: zzzb,
  @JvmField val zzd: Context,
  @JvmField val zze: ImplicitCacheMetadata,
  @JvmField val zzf: zzacc,
  continuation: Continuation<*>?,
) : suspend (MutableMap<String, zzzd>) -> Unit {
  override suspend fun invoke(pendingStore: MutableMap<String, zzzd>) {
    val map = pendingStore
    val name = zzb
    val existing = map.get(name)
    if (existing != null) {
      Log.i("CacheFileManager", "Overwriting cache with name '" + name + "'.")
      zzzb.zzh(zzc, zzd, existing)
    }
    val entry = zze
    map.put(name, entry)
    val entriesToRemove = zzf.invoke(map as Map<String, ImplicitCacheMetadata>) as Collection<zzzd>
    val iterator = entriesToRemove.iterator()
    while (iterator.hasNext()) {
      val element = iterator.next()
      // The entry being written is skipped even if the policy lists it, so a write never evicts
      // itself. Listed entries that are already gone from the map are skipped by the null check.
      if (element.zza() == entry.name) {
        Log.w("CacheFileManager", "Eviction policy attempts to delete cache being written: " + element.zza())
        continue
      }
      val value = map.remove(element.zza())
      if (value != null) {
        zzzb.zzh(zzc, zzd, value)
      }
    }
    return
  }
}
