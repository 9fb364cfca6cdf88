/*
 * Tears down a pipe-like pair of file descriptors by closing the read end, then the write end,
 * logging each close failure instead of throwing it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import androidx.emoji2.text.EmojiProcessor;

import java.io.IOException;

public abstract class zzgu {
    public static final void zzb(Pair pair, EmojiProcessor emojiProcessor) {
        try {
            ((ParcelFileDescriptor) pair.first).close();
        } catch (IOException e) {
            Log.e("DataTransporter", "Failed to close read fd", e);
        }
        // Still runs when the first close failed, because that exception was caught and only
        // logged.
        try {
            ((ParcelFileDescriptor) pair.second).close();
        } catch (IOException e) {
            Log.e("DataTransporter", "Failed to close write fd", e);
        }
        // The processor is optional; when present, zza(false) is called only after both
        // descriptors are closed.
        if (emojiProcessor != null) {
            emojiProcessor.zza(false);
        }
    }
}
