package com.google.mlkit.genai.prompt

import java.util.regex.Pattern

/**
 * Request passed to the generative model.
 *
 * @param temperature Sampling temperature.
 * @param candidateCount Specifies number of candidates to return.
 * @param contents Items to pass into generative model.
 */
internal class GenerateContentRequest(
  val temperature: Float,
  val candidateCount: Int,
  val contents: List<Content>,
) {
  /**
   * The lookahead rejects names of only one or two dots, so "." and ".." fail while "..." and
   * "a.b" match.
   */
  private companion object {
    /** Letters, digits, '_', '.' and '-', but neither "." nor "..". */
    private val NAME_PATTERN: Pattern = Pattern.compile("^(?!\\.{1,2}\$)[a-zA-Z0-9_.-]+\$")
  }
}
