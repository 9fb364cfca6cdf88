/*
 * Describes a named function call with its arguments by key; id may be null.
 */
package com.google.mlkit.genai.common

public data class FunctionCall(
  val name: String,
  val arguments: LinkedHashMap<*, *>,
  val id: String?
) {}
