/*
 * Immutable parameter bundle for a prompt prefix: a zzof prefix, a nullable descriptor to read, an
 * integer mode, a nullable descriptor to write and a nullable EmojiProcessor. The write descriptor
 * and EmojiProcessor have the same types zzhh takes in its constructor. equals and hashCode use
 * all five fields, so two bundles match only when every part matches.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.ParcelFileDescriptor;

import androidx.emoji2.text.EmojiProcessor;

public final class zzhs {
    public final ParcelFileDescriptor zzb;
    public final ParcelFileDescriptor zzd;
    public final EmojiProcessor zze;
    public final int zzc;
    public final zzof zza;

    public zzhs(zzof promptPrefix, ParcelFileDescriptor cacheFileToRead, int mode, ParcelFileDescriptor cacheFileToWrite, EmojiProcessor inferenceStateCachingCallback) {
        // promptPrefix is not null-checked, but equals, hashCode and toString dereference it, so
        // callers must pass a non-null list.
        this.zza = promptPrefix;
        this.zzb = cacheFileToRead;
        this.zzc = mode;
        this.zzd = cacheFileToWrite;
        this.zze = inferenceStateCachingCallback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzhs) {
            zzhs llmPrefixParam = (zzhs) obj;
            zzof immutableList = llmPrefixParam.zza;
            EmojiProcessor emojiProcessor = llmPrefixParam.zze;
            ParcelFileDescriptor parcelFileDescriptor = llmPrefixParam.zzd;
            ParcelFileDescriptor parcelFileDescriptor2 = llmPrefixParam.zzb;
            // Fields are checked in the order prefix, read descriptor, mode, write descriptor,
            // callback, stopping at the first mismatch; each nullable field matches when both
            // sides are null.
            if (this.zza.equals(immutableList)) {
                ParcelFileDescriptor parcelFileDescriptor3 = this.zzb;
                if ((parcelFileDescriptor3 == null ? parcelFileDescriptor2 == null : parcelFileDescriptor3.equals(parcelFileDescriptor2)) && this.zzc == llmPrefixParam.zzc) {
                    ParcelFileDescriptor parcelFileDescriptor4 = this.zzd;
                    if (parcelFileDescriptor4 == null ? parcelFileDescriptor == null : parcelFileDescriptor4.equals(parcelFileDescriptor)) {
                        EmojiProcessor emojiProcessor2 = this.zze;
                        return emojiProcessor2 == null ? emojiProcessor == null : emojiProcessor2.equals(emojiProcessor);
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.zza.hashCode() ^ 1000003;
        ParcelFileDescriptor parcelFileDescriptor = this.zzb;
        // The ^ 0 term leaves the value unchanged, so after the mode step the write descriptor's
        // hash is XORed into the same slot before the last multiply; null descriptors and callback
        // add 0.
        int hashCode2 = (((((hashCode * 1000003) ^ (parcelFileDescriptor == null ? 0 : parcelFileDescriptor.hashCode())) * 1000003) ^ this.zzc) * 1000003) ^ 0;
        ParcelFileDescriptor parcelFileDescriptor2 = this.zzd;
        int hashCode3 = hashCode2 ^ (parcelFileDescriptor2 == null ? 0 : parcelFileDescriptor2.hashCode());
        EmojiProcessor emojiProcessor = this.zze;
        return (hashCode3 * 1000003) ^ (emojiProcessor != null ? emojiProcessor.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String obj = this.zza.toString();
        String valueOf = String.valueOf(this.zzb);
        String valueOf2 = String.valueOf(this.zzd);
        String valueOf3 = String.valueOf(this.zze);
        // Capacity sums the five value lengths and the literal lengths; String.valueOf turns null
        // fields into "null" to match what append prints.
        StringBuilder sb = new StringBuilder(obj.length() + 46 + valueOf.length() + 7 + valueOf2.length() + String.valueOf(this.zzc).length() + valueOf3.length() + 19 + 32);
        sb.append("LlmPrefixParam{promptPrefix=");
        sb.append(obj);
        sb.append(", cacheFileToRead=");
        sb.append(valueOf);
        sb.append(", mode=");
        sb.append(this.zzc);
        sb.append(", cacheFileToWrite=");
        sb.append(valueOf2);
        sb.append(", inferenceStateCachingCallback=");
        sb.append(valueOf3);
        sb.append('}');
        return sb.toString();
    }
}
