package androidx.appcompat.widget;

import com.google.android.gms.internal.mlkit_genai_prompt.zzeb;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgp;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgs;
import com.google.android.gms.internal.mlkit_genai_prompt.zzmh;
import com.google.android.gms.internal.mlkit_genai_prompt.zzpf;
import com.google.common.util.concurrent.FutureCallback;

import java.util.LinkedHashMap;

/**
 * Two helpers of the prompt client under one name. Made with no argument, it records the
 * metrics of a generate call when its future ends (mView is the clock, mLevel the feature id,
 * mImageTint the call context). Made with an initial capacity, it collects the entries of an
 * unmodifiable map.
 */
public final class AppCompatImageHelper implements FutureCallback {
    /** The call type the metrics of a generate call are recorded under. */
    private static final int INFERENCE = 2;

    public Object mView;
    public int mLevel;
    public Object mImageTint;
    private final LinkedHashMap entries;

    public AppCompatImageHelper() {
        this.entries = null;
    }

    public AppCompatImageHelper(int expectedSize) {
        this.entries = new LinkedHashMap(expectedSize);
    }

    public final AppCompatImageHelper zza(String key, Object value) {
        if (key == null || value == null) {
            throw new NullPointerException("null key or value: " + key + "=" + value);
        }
        entries.put(key, value);
        return this;
    }

    /** The map of the entries put so far. */
    public final zzpf zzc() {
        return zzpf.zzd(entries);
    }

    @Override
    public final void onSuccess(Object result) {
        zzgp.zza((zzmh) mView, mLevel, INFERENCE, (zzgs) mImageTint, 4, 0);
    }

    @Override
    public final void onFailure(Throwable t) {
        zzgp.zza((zzmh) mView, mLevel, INFERENCE, (zzgs) mImageTint, 5, t instanceof zzeb ? ((zzeb) t).zzb : 6);
    }
}
