package com.google.mlkit.genai.prompt

import com.google.android.gms.internal.mlkit_genai_prompt.AiCorePromptAdapter
import com.google.android.gms.internal.mlkit_genai_prompt.CacheMode
import com.google.android.gms.internal.mlkit_genai_prompt.GenAiEventEmitter
import com.google.android.gms.internal.mlkit_genai_prompt.zzaaa
import com.google.android.gms.internal.mlkit_genai_prompt.zzabx
import com.google.android.gms.internal.mlkit_genai_prompt.zzacn
import com.google.android.gms.internal.mlkit_genai_prompt.zzyg
import com.google.android.gms.internal.mlkit_genai_prompt.zzzq
import com.google.mlkit.common.internal.zzc
import com.google.mlkit.genai.prompt.java.PromptEngine

/** Gives the on-device generative model. */
object Generation {
  /**
   * A client of the model: plain and structured-output inference (features 636 and 648), each
   * also through a cached prompt prefix. Telemetry of the cached clients is logged as cached.
   */
  fun getClient(): PromptEngine {
    val registry = zzc()
    val normal = zzzq.zzb(registry, zzaaa.NORMAL_INFERENCE)
    val structured = zzzq.zzb(registry, zzaaa.STRUCTURED_OUTPUT_INFERENCE)
    val events = GenAiEventEmitter(registry, CacheMode.WITHOUT_CACHE)
    val cachedEvents = GenAiEventEmitter(registry, CacheMode.WITH_CACHE)
    return PromptEngine(
      zzabx(
        registry,
        AiCorePromptAdapter(normal, events),
        zzyg(normal, cachedEvents),
        zzacn(normal, cachedEvents),
        AiCorePromptAdapter(structured, events),
        zzacn(structured, cachedEvents),
      )
    )
  }
}
