package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import kotlin.coroutines.Continuation

/** Removes the named entry from the cache index and hands it to [zzzb.zzh]. */
class zzyj(
  @JvmField val zzd: Context,
  @JvmField val zzc: zzzb,
  @JvmField val zzb: String,
  continuation: Continuation<*>?,
) : suspend (MutableMap<String, zzzd>) -> Any? {
  override suspend fun invoke(entries: MutableMap<String, zzzd>): Any? {
    // The entry is removed from the index before it is handed on, so the index never keeps a name
    // being deleted.
    val entry = entries.remove(zzb)
    if (entry != null) {
      return zzzb.zzh(zzc, zzd, entry)
    }
    // A name that is not in the index returns false.
    return false
  }
}
