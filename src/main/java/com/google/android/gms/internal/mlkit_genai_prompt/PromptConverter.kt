package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.FunctionArgValue
import com.google.mlkit.genai.common.FunctionCall
import com.google.mlkit.genai.prompt.Candidate
import com.google.mlkit.genai.prompt.GenerateContentResponse
import com.google.mlkit.genai.prompt.TextPart

object PromptConverter {

    fun appendContext(promptText: String, schema: CallbackOptions): String {
        val schemaStr = schema.schema().toString()
        // An empty schema string means there is nothing to constrain, so the prompt is returned
        // unchanged with no context block.
        if (schemaStr.isEmpty()) {
            return promptText
        }
        // Capacity is sized up front for the prompt, the fixed instruction text, the schema and
        // the trailing newline; it affects allocation only, not the result.
        return buildString(promptText.length + 146 + schemaStr.length + 1) {
            append(promptText)
            append("\nContext:\nDo NOT generate unsafe content.\nIf contents are safe, you MUST output ONLY in the following JSON schema without any spaces or newlines:\n")
            append(schemaStr)
            append('\n')
        }
    }

    fun toGenerateContentResponse(llmResult: AiCoreResult): GenerateContentResponse {
        val results = llmResult.results
        // Sorting happens before de-duplication, so of several equal results the one that sorts
        // first is the one kept.
        val sortedResults = results.sortedWith(SortComparator(1))

        // Drop results whose text and function calls repeat an earlier one.
        val seen = HashSet<Pair<String, ImmutableList<FunctionCall2>>>()
        val uniqueResults = mutableListOf<ResultCandidate>()

        for (res in sortedResults) {
            val key = Pair(res.text, res.functionCalls)
            // HashSet.add returns false for a key already present, so a result whose text and
            // function calls equal an earlier one is dropped.
            if (seen.add(key)) {
                uniqueResults.add(res)
            }
        }

        val candidates = uniqueResults.map { aiRes ->
            val functionCalls = aiRes.functionCalls.map { fc ->
                val mcpArgs = fc.args.mapValues { (_, v) -> toFunctionArgValue(v) }
                FunctionCall(fc.name, mcpArgs, fc.id)
            }
            val text = if (aiRes.text.isEmpty() && functionCalls.isNotEmpty()) "" else aiRes.text
            Candidate(text, functionCalls)
        }

        // A null candidate list yields an empty additional list rather than null.
        val additional = llmResult.candidates?.map { cr ->
            Candidate(cr.text, emptyList())
        } ?: emptyList()

        return GenerateContentResponse(candidates, additional)
    }

    fun buildRequest(
        requestWrapper: RequestWrapper,
        latencyTracker: LatencyTracker?,
        prefixParam: LlmPrefixParam?
    ): LlmRequest {
        val bInclude = requestWrapper.includeSchemaInPrompt
        val request = requestWrapper.generateContentRequest
        val llmMessages = mutableListOf<LlmMessage>()
        val tools = mutableListOf<ImmutableList<TextPart>>()
            .sortedWith(SortComparator(0))

        // Stays null when no output class is given. Basic types map to a kind plus an optional
        // format. Any other class throws.
        val outputSchema: CallbackOptions? = requestWrapper.outputClass?.let { clazz ->
            val (sizeFinal, payloadFinal) = when (clazz) {
                String::class -> 2 to null
                Long::class -> 4 to "int64"
                Int::class -> 4 to "int32"
                Boolean::class -> 5 to null
                Float::class -> 3 to "float"
                Double::class -> 3 to "double"
                else -> {
                    val schemasMap = LazyHolder.schemas
                    if (schemasMap[clazz] != null) {
                        throw ClassCastException()
                    }
                    throw IllegalArgumentException("${clazz.simpleName} is neither a registered @Generable type nor a directly supported basic type (String, Int, Boolean, etc.).")
                }
            }
            CallbackOptions(sizeFinal, payloadFinal, null, null, null)
        }

        // The first pass finds the last text part across all contents, so the schema context is
        // attached to exactly one message.
        var lastPart: com.google.mlkit.genai.prompt.TextPart? = null
        for (content in request.contents) {
            for (part in content.parts) {
                if (part is TextPart) {
                    lastPart = part
                }
            }
        }

        var isFirst = true
        for (content in request.contents) {
            for (part in content.parts) {
                if (part is TextPart) {
                    var text = part.text
                    if (isFirst && prefixParam == null) {
                        text = "" + text
                        isFirst = false
                    }
                    // Identity comparison ensures only that exact part gets the context, even if
                    // an earlier part has equal text.
                    if (part === lastPart && outputSchema != null && bInclude) {
                        text = appendContext(text, outputSchema)
                    }
                    llmMessages.add(LlmMessage.create(0, text))
                }
            }
        }

        // With no text parts at all, the schema context is still sent as a message of its own.
        if (lastPart == null && outputSchema != null && bInclude) {
            llmMessages.add(LlmMessage.create(0, appendContext("", outputSchema)))
        }

        val cachedContextStore = latencyTracker?.let { CachedContextStore(it) }
        val functionTools = if (tools.isNotEmpty()) {
            FunctionTools(ImmutableList.copyOf(tools))
        } else {
            FunctionTools.DEFAULT
        }

        val finalMessages: List<LlmMessage> = if (tools.isNotEmpty()) {
            listOf(LlmMessage(2, null, functionTools, 8)) + llmMessages
        } else {
            llmMessages
        }

        val builder = LlmRequest.createDefault()
        outputSchema?.let { builder.setCallbackOptions(it) }
        builder.setMessages(ImmutableList.copyOf(finalMessages.toList()))
        builder.temperature = request.temperature
        builder.setTopK(3)
        builder.setStopTokensList(ImmutableList.copyOf(emptyList<String>()))
        builder.targetReplyLengthMin = 1
        builder.setTargetReplyLengthMax(request.candidateCount)
        builder.setPreferredImageWidth(2)
        builder.setPreferredImageHeight(2)
        builder.setNumSamples(1)
        builder.setNumSoftTokens(0)

        // The sampling config and prefix are set only when given; otherwise the builder defaults
        // stand.
        if (cachedContextStore != null) {
            builder.setSamplingConfig(cachedContextStore)
        }
        if (prefixParam != null) {
            builder.setPrefixParam(prefixParam)
        }

        return builder.build()
    }

    /**
     * Kinds 1 to 6 map to scalars and lists; any other kind is read as a map. Lists and maps
     * convert recursively, so depth follows the nesting of the value.
     */
    fun toFunctionArgValue(value: FunctionArgsValue): FunctionArgValue {
        return when (value.kind) {
            1 -> FunctionArgValue.StringValue(value.asString())
            2 -> FunctionArgValue.BoolValue(value.asBoolean())
            3 -> FunctionArgValue.IntValue(value.asInt())
            4 -> FunctionArgValue.DoubleValue(value.asDouble())
            5 -> FunctionArgValue.ListValue(value.asList().map { toFunctionArgValue(it) })
            6 -> FunctionArgValue.LongValue(value.asLong())
            else -> {
                val origMap = value.asMap()
                val mcpMap = origMap.mapValues { (_, v) -> toFunctionArgValue(v) }
                FunctionArgValue.MapValue(mcpMap)
            }
        }
    }
}
