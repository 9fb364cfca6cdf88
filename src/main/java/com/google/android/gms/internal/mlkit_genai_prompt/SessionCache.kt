package com.google.android.gms.internal.mlkit_genai_prompt

import android.util.LruCache
import java.util.concurrent.atomic.AtomicInteger

// Keeps a counter per session id, starting at zero when a session is first looked up.
internal class SessionCache(maxSize: Int) : LruCache<String, AtomicInteger>(maxSize) {

  /**
   * LruCache.get stores this on a miss, so an evicted session later restarts at zero.
   */
  override fun create(sessionId: String): AtomicInteger {
    return AtomicInteger(0)
  }
}
