package com.google.mlkit.genai.prompt.java

import com.google.android.gms.internal.mlkit_genai_prompt.zzabx

/** The on-device model a [GenerativeModelFutures] works on: its generator and downloads. */
class PromptEngine(@JvmField val model: zzabx)
