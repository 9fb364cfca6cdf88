/*
 * Carries one prompt request in final fields: the messages, sampling settings, stop tokens, reply
 * length bounds, sample count, streaming callback, safety flag, preferred image size, seed,
 * request kind, prefix, response schema and tools. The static zzy hands out a zzhu builder
 * preloaded with defaults, while the constructor simply stores what it is given. equals and
 * hashCode read the same fields, so equal requests hash alike. toString prints every stored field
 * plus fixed text for settings this class does not keep.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhv {
    /**
     * zza, zze, zzn and zzr are dereferenced without null checks in equals, hashCode or toString,
     * so they must be non-null; only zzi, zzo and zzp are treated as nullable.
     */
    public final zzof zza;
    public final float zzb;
    public final int zzc;
    public final float zzd;
    public final zzof zze;
    public final int zzf;
    public final int zzg;
    public final int zzh;
    public final zzzo zzi;
    public final boolean zzj;
    public final int zzk;
    public final int zzl;
    public final int zzm;
    public final zzek zzn;
    public final zzhs zzo;
    public final zzhx zzp;
    public final zzjt zzr;

    /**
     * Assigns the references as given, with no validation, so a null in a required field only
     * fails once a later method dereferences it.
     */
    public zzhv(zzof messages, float temperature, int topK, float topP, zzof stopTokensList, int targetReplyLengthMin, int targetReplyLengthMax, int numSamples, zzzo streamingCallback, boolean shouldApplySafetyFilter, int preferredImageWidth, int preferredImageHeight, int rngSeed, zzek requestKind, zzhs llmPrefixParam, zzhx llmResponseSchema, zzjt tools) {
        this.zza = messages;
        this.zzb = temperature;
        this.zzc = topK;
        this.zzd = topP;
        this.zze = stopTokensList;
        this.zzf = targetReplyLengthMin;
        this.zzg = targetReplyLengthMax;
        this.zzh = numSamples;
        this.zzi = streamingCallback;
        this.zzj = shouldApplySafetyFilter;
        this.zzk = preferredImageWidth;
        this.zzl = preferredImageHeight;
        this.zzm = rngSeed;
        this.zzn = requestKind;
        this.zzo = llmPrefixParam;
        this.zzp = llmResponseSchema;
        this.zzr = tools;
    }

    /**
     * Defaults set here are temperature 0.1, topK 3, topP 1.0, reply length bounds 0 and 0, one
     * sample, safety filter on, image size 0 by 0, seed 123, request kind zzek.zza and tools
     * zzjt.zza; messages, callback, prefix and schema are not assigned.
     */
    public static zzhu zzy() {
        zzhu builder = new zzhu();
        builder.zzb = 0.1f;
        // Each OR sets one bit of the zzs mask next to the field it follows; with the later block,
        // the thirteen bits 1 through 4096 all end up set.
        builder.zzs = (short) (builder.zzs | 1);
        builder.zzc = 3;
        builder.zzs = (short) (builder.zzs | 2);
        builder.zze = zzof.zzq(zzpa.zza);
        builder.zzf = 0;
        builder.zzs = (short) (builder.zzs | 8);
        builder.zzg = 0;
        builder.zzk = 0;
        builder.zzl = 0;
        builder.zzj = true;
        builder.zzh = 1;
        builder.zzm = 123;
        builder.zzn = zzek.zza;
        builder.zzd = 1.0f;
        // mark the defaulted builder properties as set
        builder.zzs = (short) (builder.zzs | 16);
        builder.zzs = (short) (builder.zzs | 128);
        builder.zzs = (short) (builder.zzs | 256);
        builder.zzs = (short) (builder.zzs | 512);
        builder.zzs = (short) (builder.zzs | 64);
        builder.zzs = (short) (builder.zzs | 32);
        builder.zzs = (short) (builder.zzs | 1024);
        builder.zzs = (short) (builder.zzs | 2048);
        builder.zzs = (short) (builder.zzs | 4);
        builder.zzs = (short) (builder.zzs | 4096);
        zzjt tools = zzjt.zza;
        // Checking here makes a null default fail at once with "Null tools" instead of later, when
        // equals, hashCode or toString dereference zzr.
        if (tools == null) {
            throw new NullPointerException("Null tools");
        }
        builder.zzr = tools;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzhv)) {
            return false;
        }
        zzhv other = (zzhv) obj;
        zzof messages = this.zza;
        zzof otherMessages = other.zza;
        if (messages.equals(otherMessages)) {
            // Floats are compared by Float.floatToIntBits, as in hashCode, so NaN equals NaN while
            // 0.0f and -0.0f count as different temperatures or topP values.
            if (Float.floatToIntBits(this.zzb) == Float.floatToIntBits(other.zzb) && this.zzc == other.zzc && Float.floatToIntBits(this.zzd) == Float.floatToIntBits(other.zzd) && this.zze.equals(other.zze) && this.zzf == other.zzf && this.zzg == other.zzg && this.zzh == other.zzh) {
                zzzo callback = this.zzi;
                zzzo otherCallback = other.zzi;
                // The callback, and below it the prefix and the schema, are equal when both sides
                // are null; a null against a non-null is unequal.
                if ((callback == null ? otherCallback == null : callback.equals(otherCallback)) && this.zzj == other.zzj && this.zzk == other.zzk && this.zzl == other.zzl && this.zzm == other.zzm && this.zzn.equals(other.zzn)) {
                    zzhs prefixParam = this.zzo;
                    zzhs otherPrefixParam = other.zzo;
                    if ((prefixParam == null ? otherPrefixParam == null : prefixParam.equals(otherPrefixParam))) {
                        zzhx responseSchema = this.zzp;
                        zzhx otherResponseSchema = other.zzp;
                        if (responseSchema == null ? otherResponseSchema == null : responseSchema.equals(otherResponseSchema)) {
                            if (this.zzr.equals(other.zzr)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in declaration order as h = h * 1000003 ^ fieldHash; 0xf4243 is
        // 1000003, so the first step matches starting from 1.
        int hashCode = ((((this.zza.hashCode() ^ 0xf4243) * 1000003 ^ Float.floatToIntBits(this.zzb)) * 1000003 ^ this.zzc) * 1000003 ^ Float.floatToIntBits(this.zzd)) * 1000003 ^ this.zze.hashCode();
        // The boolean adds 1231 for true and 1237 for false, the values Boolean.hashCode uses, and
        // a null callback adds 0.
        hashCode = ((((((((hashCode * 1000003 ^ this.zzf) * 1000003 ^ this.zzg) * 1000003 ^ this.zzh) * 1000003 ^ (this.zzi == null ? 0 : this.zzi.hashCode())) * 1000003 ^ (this.zzj ? 1231 : 1237)) * 1000003 ^ this.zzk) * 1000003 ^ this.zzl) * -429739981 ^ this.zzm) * 1000003;
        // the hashes of the constant properties are folded into the literals
        zzhs prefixParam = this.zzo;
        // A null prefix or schema adds 0, which agrees with equals treating two nulls as equal.
        hashCode = ((hashCode ^ 0xf4696) * -721379959 ^ (prefixParam == null ? 0 : prefixParam.hashCode())) * 1000003;
        zzhx responseSchema = this.zzp;
        // Every field compared in equals feeds this hash, so equal requests yield equal hashes.
        return ((hashCode ^ (responseSchema != null ? responseSchema.hashCode() : 0)) * 1000003 ^ 0x4d5) * -721379959 ^ this.zzr.hashCode();
    }

    @Override
    public final String toString() {
        // Nullable fields go through String.valueOf, so null prints as "null"; the others are
        // called directly.
        String messagesText = this.zza.toString();
        String stopTokensText = this.zze.toString();
        String callbackText = String.valueOf(this.zzi);
        String prefixText = String.valueOf(this.zzo);
        String schemaText = String.valueOf(this.zzp);
        String toolsText = this.zzr.toString();
        float temperature = this.zzb;
        int topK = this.zzc;
        float topP = this.zzd;
        int replyLengthMin = this.zzf;
        int replyLengthMax = this.zzg;
        int numSamples = this.zzh;
        boolean applySafetyFilter = this.zzj;
        int imageWidth = this.zzk;
        int imageHeight = this.zzl;
        int rngSeed = this.zzm;
        // The initial capacity adds the length of each variable piece to constant counts for the
        // literal text around it, so the builder is sized up front for the whole string.
        StringBuilder stringBuilder = new StringBuilder(messagesText.length() + 34 + String.valueOf(temperature).length() + 7 + String.valueOf(topK).length() + 7 + String.valueOf(topP).length() + 17 + stopTokensText.length() + 23 + String.valueOf(replyLengthMin).length() + 23 + String.valueOf(replyLengthMax).length() + 13 + String.valueOf(numSamples).length() + 20 + callbackText.length() + 26 + String.valueOf(applySafetyFilter).length() + 22 + String.valueOf(imageWidth).length() + 23 + String.valueOf(imageHeight).length() + 87 + String.valueOf(rngSeed).length() + 90 + prefixText.length() + 20 + schemaText.length() + 17 + String.valueOf(false).length() + 29 + toolsText.length() + 1);
        stringBuilder.append("LlmRequest{messages=");
        stringBuilder.append(messagesText);
        stringBuilder.append(", temperature=");
        stringBuilder.append(temperature);
        stringBuilder.append(", topK=");
        stringBuilder.append(topK);
        stringBuilder.append(", topP=");
        stringBuilder.append(topP);
        stringBuilder.append(", stopTokensList=");
        stringBuilder.append(stopTokensText);
        stringBuilder.append(", targetReplyLengthMin=");
        stringBuilder.append(replyLengthMin);
        stringBuilder.append(", targetReplyLengthMax=");
        stringBuilder.append(replyLengthMax);
        stringBuilder.append(", numSamples=");
        stringBuilder.append(numSamples);
        stringBuilder.append(", streamingCallback=");
        stringBuilder.append(callbackText);
        stringBuilder.append(", shouldApplySafetyFilter=");
        stringBuilder.append(applySafetyFilter);
        stringBuilder.append(", preferredImageWidth=");
        stringBuilder.append(imageWidth);
        stringBuilder.append(", preferredImageHeight=");
        stringBuilder.append(imageHeight);
        // numSoftTokens, loraFile, drafterLoraFile, sessionStateFile, userProperties,
        // overrideRequestKind, enableThinking and thinkingConfig have no field here and are
        // printed as constant text in this and later appends.
        stringBuilder.append(", numSoftTokens=0, loraFile=null, drafterLoraFile=null, sessionStateFile=null, rngSeed=");
        stringBuilder.append(rngSeed);
        stringBuilder.append(", userProperties=UserProperties{isMinorUser=false}, overrideRequestKind=0, llmPrefixParam=");
        stringBuilder.append(prefixText);
        stringBuilder.append(", llmResponseSchema=");
        stringBuilder.append(schemaText);
        stringBuilder.append(", enableThinking=false, thinkingConfig=null, tools=");
        stringBuilder.append(toolsText);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
