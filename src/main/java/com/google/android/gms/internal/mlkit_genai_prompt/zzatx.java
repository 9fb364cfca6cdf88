/*
 * Immutable message of four parts, a zzauf, a zzatz, a zzauk and a zzauc, each cast from one
 * MetadataRepo field; a field holding another type throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import androidx.emoji2.text.MetadataRepo;

public final class zzatx {
    public final zzauf zza;
    public final zzatz zzb;
    public final zzauk zzc;
    public final zzauc zzd;

    // The shared holder's slots carry this message's values.
    public zzatx(MetadataRepo repo) {
        zza = (zzauf) repo.mMetadataList;
        zzb = (zzatz) repo.mEmojiCharArray;
        zzc = (zzauk) repo.mRootNode;
        zzd = (zzauc) repo.mTypeface;
    }
}
