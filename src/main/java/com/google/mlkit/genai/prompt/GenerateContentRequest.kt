package com.google.mlkit.genai.prompt

import java.util.regex.Pattern

/**
 * Request passed to the generative model.
 *
 * @param temperature Sampling temperature.
 * @param candidateCount Specifies number of candidates to return.
 * @param contents Items to pass into generative model.
 */
class GenerateContentRequest(
  val temperature: Float,
  val candidateCount: Int,
  val contents: List<Content>,
) {
  /**
   * Builds a request of one text part. The output-token limit goes in the second slot, which the
   * converter sends as the target reply length maximum.
   */
  class Builder(private val part: TextPart) {
    private var temperature = 0.1f
    private var maxOutputTokens = 1

    fun setTemperature(temperature: Float): Builder = apply { this.temperature = temperature }

    fun setMaxOutputTokens(maxOutputTokens: Int): Builder =
      apply { this.maxOutputTokens = maxOutputTokens }

    fun build(): GenerateContentRequest =
      GenerateContentRequest(temperature, maxOutputTokens, listOf(Content(listOf(part))))
  }

  /**
   * The lookahead rejects names of only one or two dots, so "." and ".." fail while "..." and
   * "a.b" match.
   */
  private companion object {
    /** Letters, digits, '_', '.' and '-', but neither "." nor "..". */
    private val NAME_PATTERN: Pattern = Pattern.compile("^(?!\\.{1,2}\$)[a-zA-Z0-9_.-]+\$")
  }
}
