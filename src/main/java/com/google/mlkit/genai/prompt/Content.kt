package com.google.mlkit.genai.prompt

/** One turn of a prompt: its parts, of which [TextPart]s are sent as text. */
class Content(val parts: List<Any>)
