/*
 * Carries a GenerateContentRequest to PromptConverter.buildRequest, with an optional output class
 * and schema-in-prompt flag.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.prompt.GenerateContentRequest
import kotlin.reflect.KClass

data class RequestWrapper(
  val generateContentRequest: GenerateContentRequest,
  val outputClass: KClass<*>?,
  val includeSchemaInPrompt: Boolean,
)
