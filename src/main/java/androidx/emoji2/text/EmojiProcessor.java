package androidx.emoji2.text;

import androidx.core.provider.FontRequest;

import com.google.android.gms.internal.mlkit_genai_prompt.CacheFuture;
import com.google.android.gms.internal.mlkit_genai_prompt.zzdt;
import com.google.android.gms.internal.mlkit_genai_prompt.zzhg;
import com.google.android.gms.internal.mlkit_genai_prompt.zzhy;
import com.google.android.gms.internal.mlkit_genai_prompt.zzr;
import com.google.android.gms.internal.mlkit_genai_prompt.zzyg;
import com.google.android.gms.internal.mlkit_genai_prompt.zzzo;

/**
 * Several helpers of the prompt client under one name; $r8$classId picks the role. 22 passes the
 * result of a generate request on to its callback and then closes the request (for a service in
 * this process, which does not close it). 26 reports whether the inference state of a prefix was
 * cached, completing the cache future the client keeps for that prefix. 1 is a telemetry record
 * (its parts in mMetadataRepo, its event in mGlyphChecker); 19 builds a token count.
 */
public final class EmojiProcessor implements zzhg {
    public final int $r8$classId;
    public final Object zza;
    public final Object zzb;
    public final Object zzc;
    public Object mMetadataRepo;
    public Object mGlyphChecker;

    public EmojiProcessor(Object client, Object callback, Object request, int classId) {
        this.$r8$classId = classId;
        this.zza = client;
        this.zzb = callback;
        this.zzc = request;
    }

    public EmojiProcessor(int classId, Object client, Object request) {
        this(client, null, request, classId);
    }

    /** A telemetry record to log: the builder of its parts, in mMetadataRepo. */
    public EmojiProcessor(FontRequest record) {
        this(null, null, null, 1);
        this.mMetadataRepo = record;
    }

    /** The builder of a token count (19): mMetadataRepo the count, mGlyphChecker the rest. */
    public EmojiProcessor(int classId, boolean unused) {
        this(null, null, null, classId);
    }

    /** Whether the inference state was written to the cache. */
    public final void zza(boolean cached) {
        CacheFuture future = (CacheFuture) ((zzyg) this.zza).zzb.get(this.zzc);
        if (future != null) {
            future.set(cached);
        }
    }

    @Override
    public final void zza(zzhy result) {
        try {
            ((zzzo) this.zzb).zza(result);
        } finally {
            zzdt.zza((AutoCloseable) this.zzc);
        }
    }

    @Override
    public final void zzc(int code, zzr error) {
        try {
            ((zzzo) this.zzb).zzc(code, error);
        } finally {
            zzdt.zza((AutoCloseable) this.zzc);
        }
    }
}
