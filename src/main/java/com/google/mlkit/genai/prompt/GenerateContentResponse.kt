package com.google.mlkit.genai.prompt

/**
 * The model's answer: the de-duplicated candidates, and the additional candidates the service
 * returned alongside them.
 */
class GenerateContentResponse(
  val candidates: List<Candidate>,
  val additionalCandidates: List<Candidate>,
)
