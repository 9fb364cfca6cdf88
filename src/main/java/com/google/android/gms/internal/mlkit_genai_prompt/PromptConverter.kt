/*
 * Converts between the public prompt API types and the internal request and response objects.
 * buildRequest walks every TextPart in the request's contents, turns each into a message, appends
 * a JSON-schema context to the last one when a schema applies, and fills a builder with sampling
 * settings before building. toGenerateContentResponse goes the other way: it sorts the model
 * results, drops repeats, and rebuilds function-call arguments through the recursive
 * toFunctionArgValue. appendContext is used by both schema-placement paths in buildRequest.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.FunctionArgValue
import com.google.mlkit.genai.common.FunctionCall
import com.google.mlkit.genai.prompt.Candidate
import com.google.mlkit.genai.prompt.GenerateContentResponse
import com.google.mlkit.genai.prompt.TextPart

object PromptConverter {

    /**
     * Returns promptText unchanged when the schema's string form is empty; otherwise it appends a
     * safety instruction, the schema and a trailing newline, with the builder pre-sized for the
     * result.
     */
    fun appendContext(promptText: String, schema: zzhx): String {
        val schemaStr = schema.schema().toString()
        if (schemaStr.isEmpty()) {
            return promptText
        }
        return buildString(promptText.length + 146 + schemaStr.length + 1) {
            append(promptText)
            append("\nContext:\nDo NOT generate unsafe content.\nIf contents are safe, you MUST output ONLY in the following JSON schema without any spaces or newlines:\n")
            append(schemaStr)
            append('\n')
        }
    }

    fun toGenerateContentResponse(llmResult: zzhy): GenerateContentResponse {
        val results = llmResult.zza.map { it as zzht }
        // Sorting happens before deduplication, so when two results repeat each other, the one
        // that sorts first under zzaal(1) is the one kept.
        val sortedResults = results.sortedWith(zzaal(1))

        // Drop results whose text and function calls repeat an earlier one.
        val seen = HashSet<Pair<String, List<*>>>()
        val uniqueResults = mutableListOf<zzht>()

        for (res in sortedResults) {
            // The key relies on the equality of the text and of the function-call list, and
            // HashSet.add returns false for a key already seen; results with the same text but
            // different calls both survive.
            val key = Pair(res.zza, res.zze)
            if (seen.add(key)) {
                uniqueResults.add(res)
            }
        }

        val candidates = uniqueResults.map { aiRes ->
            val functionCalls = aiRes.zze.map { it as zzjm }.map { fc ->
                val mcpArgs = fc.zzc.mapValues { (_, v) -> toFunctionArgValue(v as zzjj) }
                FunctionCall(fc.zza, LinkedHashMap(mcpArgs), fc.zzb)
            }
            val text = if (aiRes.zza.isEmpty() && functionCalls.isNotEmpty()) "" else aiRes.zza
            Candidate(text, functionCalls)
        }

        // zzd may be null, which yields no additional candidates; these entries carry text only
        // and never carry function calls.
        val additional = llmResult.zzd?.map { cr ->
            Candidate((cr as zzht).zza, emptyList())
        } ?: emptyList()

        return GenerateContentResponse(candidates, additional)
    }

    fun buildRequest(
        requestWrapper: RequestWrapper,
        latencyTracker: zzaws?,
        prefixParam: zzhs?
    ): zzhv {
        val bInclude = requestWrapper.includeSchemaInPrompt
        val request = requestWrapper.generateContentRequest
        val llmMessages = mutableListOf<zzhp>()
        val tools = mutableListOf<List<TextPart>>()
            .sortedWith(zzaal(0))

        // Only the listed basic classes map to a schema; any other class throws, with an
        // IllegalArgumentException naming the class when zzaac.zzb has no entry for it.
        val outputSchema: zzhx? = requestWrapper.outputClass?.let { clazz ->
            val (sizeFinal, payloadFinal) = when (clazz) {
                String::class -> 2 to null
                Long::class -> 4 to "int64"
                Int::class -> 4 to "int32"
                Boolean::class -> 5 to null
                Float::class -> 3 to "float"
                Double::class -> 3 to "double"
                else -> {
                    val schemasMap = zzaac.zzb.value as Map<*, *>
                    if (schemasMap[clazz] != null) {
                        throw ClassCastException()
                    }
                    throw IllegalArgumentException("${clazz.simpleName} is neither a registered @Generable type nor a directly supported basic type (String, Int, Boolean, etc.).")
                }
            }
            zzhx(sizeFinal, payloadFinal)
        }

        // The first pass finds the last TextPart across all contents, so the schema context is
        // added exactly once; with contents [A] and [B, C], only C gets it.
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
                    var text = part.textString
                    if (isFirst && prefixParam == null) {
                        text = "" + text
                        isFirst = false
                    }
                    // Identity comparison matters here: an earlier part whose text equals the last
                    // part's text must not receive the context as well.
                    if (part === lastPart && outputSchema != null && bInclude) {
                        text = appendContext(text, outputSchema)
                    }
                    llmMessages.add(zzhp.zzm(0, text))
                }
            }
        }

        // With no text parts at all, the context is sent as a message of its own so the schema
        // still reaches the model.
        if (lastPart == null && outputSchema != null && bInclude) {
            llmMessages.add(zzhp.zzm(0, appendContext("", outputSchema)))
        }

        // The tracker is wrapped only when one is given; builder.zzi is otherwise left at its
        // default.
        val cachedContextStore = latencyTracker?.let { zzzo(it) }
        val functionTools = if (tools.isNotEmpty()) {
            zzjt(zzof.zzq(tools))
        } else {
            zzjt.zza
        }

        val finalMessages: List<zzhp> = if (tools.isNotEmpty()) {
            listOf(zzhp(2, null, functionTools, 8)) + llmMessages
        } else {
            llmMessages
        }

        val builder = zzhv.zzy()
        outputSchema?.let { builder.zzp = it }
        builder.zza = zzof.zzq(finalMessages.toList())
        builder.zzb = request.temperature
        builder.zzc = 3
        builder.zze = zzof.zzq(emptyList<String>())
        builder.zzf = 1
        builder.zzg = request.candidateCount
        builder.zzk = 2
        builder.zzl = 2
        builder.zzh = 1
        // The OR sets bit 512 while keeping the other bits of zzs, so 3 becomes 515.
        builder.zzs = (builder.zzs.toInt() or 512).toShort()

        if (cachedContextStore != null) {
            builder.zzi = cachedContextStore
        }
        // The prefix is set only when supplied, leaving the builder default otherwise.
        if (prefixParam != null) {
            builder.zzo = prefixParam
        }

        return builder.zzu()
    }

    /**
     * Dispatches on the tag from zzb(); lists and maps recurse element by element, and any tag
     * outside 1 to 6 is read as a map, so a list holding a string and an int becomes a ListValue
     * of a StringValue and an IntValue.
     */
    fun toFunctionArgValue(value: zzjj): FunctionArgValue {
        return when (value.zzb()) {
            1 -> FunctionArgValue.StringValue(value.zzh())
            2 -> FunctionArgValue.BoolValue(value.zza())
            3 -> FunctionArgValue.IntValue(value.zzd())
            4 -> FunctionArgValue.DoubleValue(value.zzc())
            5 -> FunctionArgValue.ListValue(ArrayList(value.zze().map { toFunctionArgValue(it as zzjj) }))
            6 -> FunctionArgValue.LongValue(value.zzf())
            else -> {
                val origMap = value.zzg()
                // Keys are kept as they are and only the values are converted, which preserves the
                // map's iteration order.
                val mcpMap = origMap.mapValues { (_, v) -> toFunctionArgValue(v as zzjj) }
                FunctionArgValue.MapValue(LinkedHashMap(mcpMap))
            }
        }
    }
}
