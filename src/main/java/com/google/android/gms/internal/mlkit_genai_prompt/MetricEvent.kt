package com.google.android.gms.internal.mlkit_genai_prompt

/** The telemetry event a prompt session's record is logged as. */
enum class MetricEvent {
  SAPI_PROMPT_CREATE,
  SAPI_PROMPT_INFERENCE,
  SAPI_PROMPT_COUNT_TOKENS,
  SAPI_PROMPT_CLOSE,
  SAPI_PROMPT_INFERENCE_WITH_CACHE_CREATE,
  SAPI_PROMPT_INFERENCE_WITH_CACHE_INFERENCE,
  SAPI_PROMPT_INFERENCE_WITH_CACHE_CLOSE,
}
