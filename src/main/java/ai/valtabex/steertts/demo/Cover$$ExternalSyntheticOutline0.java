/*
 * Static helpers for other classes: string concatenation, small maps keyed by class, building a
 * FieldDescriptor from two fields of an EmojiProcessor, writing a boolean preference, and
 * releasing resources of several kinds. descriptorFor changes the processor it is given by
 * creating and filling its mGlyphChecker map. The other methods keep no state between calls.
 */
package ai.valtabex.steertts.demo;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.emoji2.text.EmojiProcessor;

import com.google.android.gms.internal.mlkit_genai_prompt.zzrk;
import com.google.android.gms.internal.mlkit_genai_prompt.zzrp;
import com.google.firebase.encoders.FieldDescriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class Cover$$ExternalSyntheticOutline0 {
    /**
     * Appends the four strings in argument order onto the caller's builder and returns nothing, so
     * the caller keeps building on the same builder.
     */
    public static void appendFour(StringBuilder builder, String value, String value2, String value3, String value4) {
        builder.append(value);
        builder.append(value2);
        builder.append(value3);
        builder.append(value4);
    }

    public static StringBuilder newStringBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * The string comes first and the int second, so concatInt(7, "pg") gives "pg7".
     */
    public static String concatInt(int i, String str) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String concatSuffix(String str, String str2) {
        return str + str2;
    }

    public static String concat(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concat3(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static zzrk wrapUnmodifiable(HashMap hashMap, int i) {
        Collections.unmodifiableMap(new HashMap(hashMap));
        return new zzrk(i);
    }

    public static void discardCopy(HashMap hashMap) {
        Collections.unmodifiableMap(new HashMap(hashMap));
    }

    /**
     * Throws ClassCastException for any non-null argument; only null passes.
     */
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The getClass call dereferences obj, so a null argument throws NullPointerException first.
     * Otherwise the exception is returned, not thrown, and the caller must throw it.
     */
    public static ClassCastException castError(Object obj) {
        obj.getClass();
        return new ClassCastException();
    }

    public static String appendTwo(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static Map unmodifiableCopy(HashMap hashMap) {
        return Collections.unmodifiableMap(new HashMap(hashMap));
    }

    /**
     * Returns a new mutable HashMap with one entry, so callers can add more entries before using
     * it.
     */
    public static HashMap singletonMap(Class cls, Object fieldTag) {
        HashMap hashMap = new HashMap();
        hashMap.put(cls, fieldTag);
        return hashMap;
    }

    // Short forms the encoders call; each is the written method above with the same parameters.
    public static HashMap m(Class cls, Object fieldTag) { return singletonMap(cls, fieldTag); }
    public static HashMap singletonMapOf(Class cls, zzrk fieldTag) { return singletonMap(cls, fieldTag); }
    public static zzrk m(HashMap hashMap, int i) { return wrapUnmodifiable(hashMap, i); }
    public static Map m(HashMap hashMap) { return unmodifiableCopy(hashMap); }
    public static void m_4(HashMap hashMap) { discardCopy(hashMap); }
    public static ClassCastException m(Object obj) { return castError(obj); }

    /**
     * Creates the processor's map if it is absent, then stores the tag under the zzrp.class key,
     * replacing any earlier value for that key. Other entries already in the map stay and also
     * become properties.
     */
    public static FieldDescriptor descriptorFor(int i, EmojiProcessor emojiProcessor) {
        zzrk fieldTag = new zzrk(i);
        if (((HashMap) emojiProcessor.mGlyphChecker) == null) {
            emojiProcessor.mGlyphChecker = new HashMap();
        }
        ((HashMap) emojiProcessor.mGlyphChecker).put(zzrp.class, fieldTag);
        // The builder keys each property by its annotation type, as this map is keyed.
        FieldDescriptor.Builder builder = FieldDescriptor.builder((String) emojiProcessor.mMetadataRepo);
        // Each value is cast to Annotation, so a value that is not an Annotation fails here with
        // ClassCastException.
        for (Object property : ((HashMap) emojiProcessor.mGlyphChecker).values()) builder.withProperty((Annotation) property);
        return builder.build();
    }

    public static void putBoolean2(SharedPreferences sharedPreferences, String str, boolean z) {
        // apply() queues the write and returns at once, with no success result.
        sharedPreferences.edit().putBoolean(str, z).apply();
    }

    /**
     * Releases the argument by its runtime type: a close call, an executor shutdown, a TypedArray
     * recycle, or a media release. A type with no matching branch throws.
     */
    public static void closeResource(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
            return;
        }
        if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The common ForkJoinPool and an executor that has already terminated are left alone.
            if (executorService != ForkJoinPool.commonPool() && !executorService.isTerminated()) {
                executorService.shutdown();
                boolean z = false;
                boolean z2 = false;
                // Waits in one-day steps until the executor terminates. The first interrupt
                // switches to shutdownNow, and later interrupts only repeat the wait.
                while (!z) {
                    try {
                        z = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException unused) {
                        if (!z2) {
                            executorService.shutdownNow();
                            z2 = true;
                        }
                    }
                }
                // The catch cleared the thread's interrupt flag, so it is set again after the wait
                // if any interrupt arrived.
                if (z2) {
                    Thread.currentThread().interrupt();
                    return;
                }
                return;
            }
            return;
        }
        if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
            return;
        }
        if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else {
            if (autoCloseable instanceof MediaDrm) {
                ((MediaDrm) autoCloseable).release();
                return;
            }
            // Reached only when the argument matches none of the handled types.
            throw new IllegalArgumentException();
        }
    }
}
