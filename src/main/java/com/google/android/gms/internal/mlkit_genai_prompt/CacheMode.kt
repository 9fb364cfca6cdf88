package com.google.android.gms.internal.mlkit_genai_prompt

/** Whether the requests of a session use a cached prompt prefix; decides the events logged. */
enum class CacheMode {
  WITHOUT_CACHE,
  WITH_CACHE,
}
