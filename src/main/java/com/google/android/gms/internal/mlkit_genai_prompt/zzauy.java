package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.emoji2.text.EmojiProcessor;

public final class zzauy {
    public final Integer zza;
    public final Integer zzb;

    // The shared holder's slots carry this message's values.
    public zzauy(EmojiProcessor processor) {
        // A null slot gives a null field. A slot holding a non-Integer throws ClassCastException.
        zza = (Integer) processor.mMetadataRepo;
        zzb = (Integer) processor.mGlyphChecker;
    }
}
