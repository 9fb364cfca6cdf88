/*
 * Immutable message value made of an integer role, optional text, optional zzjt tools and an
 * integer type. zzm builds the plain form with no tools and type 0.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class zzhp {
    public final String zzb;
    public final int zza;
    public final int zzg;
    public final zzjt zzf;

    public zzhp(int role, String message, zzjt tools, int type) {
        this.zza = role;
        this.zzb = message;
        this.zzf = tools;
        this.zzg = type;
    }

    /**
     * Shortcut for text-only messages: tools null and type 0, so it equals any zzhp built with the
     * same role and message and those defaults.
     */
    public static zzhp zzm(int role, String message) {
        return new zzhp(role, message, null, 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzhp) {
            zzhp llmMessage = (zzhp) obj;
            int i = llmMessage.zza;
            String str = llmMessage.zzb;
            zzjt otherTools = llmMessage.zzf;
            if (this.zza == i) {
                String str2 = this.zzb;
                zzjt tools = this.zzf;
                // Role is compared first; message and tools are compared null-safe, so two null
                // messages count as equal.
                return (str2 == null ? str == null : str2.equals(str))
                        && (tools == null ? otherTools == null : tools.equals(otherTools))
                        && this.zzg == llmMessage.zzg;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.zzb;
        // Role and message are mixed first, then tools and type, each by XOR then multiply; a null
        // message or tools adds 0, and overflow simply wraps.
        int hashCode = ((str == null ? 0 : str.hashCode()) ^ ((this.zza ^ 1000003) * 1000003)) * -308306015;
        zzjt tools = this.zzf;
        return (((tools != null ? tools.hashCode() : 0) ^ hashCode) * 1000003) ^ this.zzg;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.zzf);
        int i = this.zza;
        String str = this.zzb;
        int i2 = this.zzg;
        StringBuilder sb = new StringBuilder(String.valueOf(str).length() + 76 + 19 + "null".length() + 8 + valueOf.length() + 7 + String.valueOf(i2).length() + "LlmMessage{role=".length() + 26);
        sb.append("LlmMessage{role=");
        sb.append(i);
        sb.append(", message=");
        sb.append(str);
        sb.append(", bitmap=");
        // The bitmap, imageEmbedding, uriToWrite, audio, blob, functionCall and functionResponse
        // entries have no backing field in this class and always print as null.
        sb.append((String) null);
        sb.append(", imageEmbedding=");
        sb.append((String) null);
        sb.append(", uriToWrite=");
        sb.append((String) null);
        sb.append(", audio=");
        sb.append((String) null);
        sb.append(", blob=");
        sb.append((String) null);
        sb.append(", functionCall=");
        sb.append((String) null);
        sb.append(", functionResponse=");
        sb.append((String) null);
        sb.append(", tools=");
        sb.append(valueOf);
        sb.append(", type=");
        sb.append(i2);
        sb.append('}');
        return sb.toString();
    }
}
