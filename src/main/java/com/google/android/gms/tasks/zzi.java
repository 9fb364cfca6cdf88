/*
 * Casts zza and zzb according to $r8$classId each time run() is called, so callers must pass the
 * objects in the order the task expects: a descriptor pair and a callback for 6, a future and a
 * FutureCallback for 9, and a zzhe and a zzeb for the rest. Any id other than 6 or 9 falls to the
 * default branch, not just the 10 that the three-argument constructor sets.
 */
package com.google.android.gms.tasks;

import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import androidx.emoji2.text.EmojiProcessor;

import com.google.android.gms.internal.mlkit_genai_prompt.zzeb;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgu;
import com.google.android.gms.internal.mlkit_genai_prompt.zzhe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Tasks of the prompt client run on an executor; $r8$classId picks the task. 6 copies an
 * inference state from its read descriptor to its write descriptor; 9 tells a callback how a
 * future ended; 10 reports a failed download to the download listener.
 */
public final class zzi implements Runnable {
    public final int $r8$classId;
    public final Object zza;
    public final Object zzb;
    public final boolean zzc;

    public zzi(Object first, Object second, int classId, boolean unused) {
        this.$r8$classId = classId;
        this.zza = first;
        this.zzb = second;
        this.zzc = unused;
    }

    public zzi(zzhe callback, int status, zzeb error) {
        this(callback, error, 10, false);
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 6: {
                Pair pair = (Pair) this.zza;
                EmojiProcessor callback = (EmojiProcessor) this.zzb;
                ParcelFileDescriptor read = (ParcelFileDescriptor) pair.first;
                ParcelFileDescriptor write = (ParcelFileDescriptor) pair.second;
                try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(read);
                     FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(write)) {
                    // Copies in 8192-byte chunks until read() returns -1 at end of stream; the
                    // auto-close streams close both descriptors when the try block exits, on
                    // success or failure.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // On a failed copy the pair and callback go to zzgu.zzb instead, and the
                    // callback's zza(true) is skipped.
                    Log.e("DataTransporter", "Failed to transport the inference state", e);
                    zzgu.zzb(pair, callback);
                    return;
                }
                // A null callback still lets the copy run; only the notice is skipped.
                if (callback != null) {
                    callback.zza(true);
                }
                return;
            }
            case 9: {
                Future future = (Future) this.zza;
                FutureCallback callback = (FutureCallback) this.zzb;
                Object value;
                try {
                    value = Futures.getDone(future);
                } catch (ExecutionException e) {
                    // The failure is unwrapped, so the callback sees the future's own exception.
                    callback.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    // getDone throws CancellationException for a cancelled future and
                    // IllegalStateException for one not yet done; both reach onFailure as they
                    // are.
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(value);
                return;
            }
            default:
                ((zzhe) this.zza).zzb.zzb((zzeb) this.zzb);
        }
    }
}
