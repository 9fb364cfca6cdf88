package com.google.mlkit.genai.prompt

/**
 * Represents a textual part of a prompt.
 *
 * @param textString contains textual string.
 */
data class TextPart(val textString: String)
