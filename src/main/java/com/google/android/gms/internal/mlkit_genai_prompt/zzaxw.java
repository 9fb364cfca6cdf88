/*
 * Callback that receives an EmojiProcessor; zzaxz forwards one call to a list of these.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.emoji2.text.EmojiProcessor;

public interface zzaxw {
    void zza(EmojiProcessor emojiProcessor);
}
