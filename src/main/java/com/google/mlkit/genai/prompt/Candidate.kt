package com.google.mlkit.genai.prompt

import com.google.mlkit.genai.common.FunctionCall

/** One generated answer: its text and the function calls it asks for. */
class Candidate(val text: String, val functionCalls: List<FunctionCall>)
