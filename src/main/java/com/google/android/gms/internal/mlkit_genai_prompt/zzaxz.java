/*
 * Composite zzaxw: the constructor seeds its list with a single zzayj built from the context and
 * logging options, and zza forwards the EmojiProcessor to each listed callback in insertion order.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.content.Context;

import androidx.emoji2.text.EmojiProcessor;

import java.util.ArrayList;

public final class zzaxz implements zzaxw {
    public final ArrayList zza = new ArrayList();

    public zzaxz(Context context, zzaxu loggingOptions) {
        this.zza.add(new zzayj(context, loggingOptions));
    }

    @Override
    public final void zza(EmojiProcessor emojiProcessor) {
        ArrayList callbacks = this.zza;
        // Size is read once before the loop, so callbacks added to the list during dispatch are
        // not called in this pass.
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
            ((zzaxw) callbacks.get(i)).zza(emojiProcessor);
        }
    }
}
