/*
 * Handles a one-shot binder callback. Transaction code 2 yields a zzbw, whose zza descriptor is
 * paired with the write descriptor given at construction and handed to the executor as a zzi task.
 * The zzd flag lets only the first such call act. When the zzbw carries no descriptor, the write
 * side is closed and the EmojiProcessor, if any, receives false.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import androidx.emoji2.text.EmojiProcessor;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.tasks.zzi;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class zzhh extends zab implements zzbg {
    public final ParcelFileDescriptor zza;
    public final EmojiProcessor zzb;
    public final Executor zzc;
    /**
     * Flips to true on the first code-2 transaction; compareAndSet makes check and set atomic, so
     * two binder threads cannot both proceed.
     */
    public final AtomicBoolean zzd = new AtomicBoolean(false);

    public zzhh(
            ParcelFileDescriptor cacheFileToWrite,
            EmojiProcessor emojiProcessor,
            Executor executor) {
        super("com.google.android.apps.aicore.aidl.IInferenceStateCallback", 2);
        this.zza = cacheFileToWrite;
        this.zzb = emojiProcessor;
        this.zzc = executor;
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        if (code == 2) {
            zzbw inferenceState = (zzbw) zzm.zza(data, zzbw.CREATOR);
            zzm.zzc(data);
            if (!this.zzd.compareAndSet(false, true)) {
                Log.w("StateCacheUtil", "onNewState was invoked more than once. Ignoring subsequent calls.");
                return true;
            }
            ParcelFileDescriptor cacheFileToRead = inferenceState.zza;
            // With no read descriptor nothing is scheduled, so the write descriptor is closed here
            // and the callback, when present, gets false.
            if (cacheFileToRead == null) {
                Log.e("StateCacheUtil", "InferenceState does not contain a valid read ParcelFileDescriptor.");
                try {
                    this.zza.close();
                } catch (IOException e) {
                    Log.w("StateCacheUtil", "Failed to close cacheFileToWrite", e);
                }
                if (this.zzb != null) {
                    this.zzb.zza(false);
                }
            } else {
                Executor executor = this.zzc;
                EmojiProcessor emojiProcessor = this.zzb;
                // Read descriptor first, write descriptor second; with this single element the
                // loop below runs once.
                Object[] pairs = {Pair.create(cacheFileToRead, this.zza)};
                zzou.zza(1, pairs);
                zzpa pairList = zzof.zzr(1, pairs);
                // Once scheduling fails, the remaining pairs are closed instead of transported.
                boolean scheduleFailed = false;
                int size = pairList.zzd;
                for (int i = 0; i < size; i++) {
                    Pair pair = (Pair) pairList.get(i);
                    if (scheduleFailed) {
                        zzgu.zzb(pair, emojiProcessor);
                        continue;
                    }
                    try {
                        // Executor.execute may throw, for example RejectedExecutionException; the
                        // catch logs it and passes the pair and callback to zzgu.zzb.
                        executor.execute(new zzi(pair, emojiProcessor, 6, false));
                    } catch (Throwable e) {
                        Log.e("DataTransporter", "Failed to schedule transportation", e);
                        zzgu.zzb(pair, emojiProcessor);
                        scheduleFailed = true;
                    }
                }
            }
            // True is returned even for repeated or descriptor-less calls, so any code-2
            // transaction counts as handled.
            return true;
        }
        return false;
    }
}
