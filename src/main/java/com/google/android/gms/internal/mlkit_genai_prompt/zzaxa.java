/*
 * Async function whose constructor id selects one of two branches. Id 0 turns a failure Throwable
 * into a GenAiException: it walks the cause chain outermost first and takes the first
 * GenAiException, or maps the first recognised exception type to an error code, or else wraps the
 * innermost cause with code 0. The result goes to the zzawx held in zza and is then returned
 * through zzqn.zzc. Any other id asks the zzaxs client's zzgn for the status of a non-null zzeh
 * through zzy, and returns zzqn.zza(0) when the zzeh is null.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.TransactionTooLargeException;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.genai.common.GenAiException;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class zzaxa implements zzqd {
    public final int $r8$classId;
    public final Object zza;

    /**
     * obj must be a zzawx for id 0 and a zzaxs for any other id, or the casts in zza throw
     * ClassCastException.
     */
    public zzaxa(int i, Object obj) {
        this.$r8$classId = i;
        this.zza = obj;
    }

    @Override
    public final ListenableFuture zza(Object obj) {
        GenAiException generalGenAiException;
        ListenableFuture future;
        int i = this.$r8$classId;
        Object obj2 = this.zza;
        switch (i) {
            case 0:
                Throwable th = (Throwable) obj;
                zzom ignored = zzaxs.zzb;
                // A null throwable skips the walk and yields code 0 with a fixed message and no
                // cause.
                if (th != null) {
                    // collect the cause chain, stopping at cycles
                    ArrayList arrayList = new ArrayList();
                    // The contains check ends the walk when a cause repeats; for example, a chain
                    // A -> B -> A gives the list [A, B].
                    for (Throwable th2 = th; th2 != null && !arrayList.contains(th2); th2 = th2.getCause()) {
                        arrayList.add(th2);
                    }
                    int size = arrayList.size();
                    int index = 0;
                    // Entries are checked outermost first and the first match wins. A
                    // RuntimeException wrapping a GenAiException returns that GenAiException
                    // unchanged, but an IllegalArgumentException wrapping one yields code -110.
                    while (true) {
                        if (index >= size) {
                            // nothing recognised: wrap the root cause
                            if (!arrayList.isEmpty()) {
                                // The last entry is the innermost cause reached before the chain
                                // ended or repeated.
                                th = (Throwable) arrayList.get(arrayList.size() - 1);
                            }
                            String message;
                            String rootMessage;
                            // The message is used only if it is non-null and non-empty; otherwise
                            // toString supplies the class name plus any message.
                            if (th != null && (message = th.getMessage()) != null && !message.isEmpty()) {
                                rootMessage = th.getMessage();
                            } else {
                                rootMessage = th != null ? th.toString() : "Unknown root cause";
                            }
                            generalGenAiException = new GenAiException(0, rootMessage, th);
                            break;
                        }
                        Throwable cause = (Throwable) arrayList.get(index);
                        if (cause instanceof GenAiException) {
                            generalGenAiException = (GenAiException) cause;
                            break;
                        }
                        // A zzeb is converted, using its zzb code and its zza, only when zzb is
                        // non-zero or it has no cause. A zzeb with code 0 and a cause falls
                        // through, so the walk continues to that cause.
                        if (cause instanceof zzeb) {
                            zzeb serviceError = (zzeb) cause;
                            int i2 = serviceError.zzb;
                            int i3 = serviceError.zzb;
                            if (i2 != 0 && i2 != 0 || serviceError.getCause() == null) {
                                serviceError.zzj();
                                generalGenAiException = new GenAiException(serviceError, i3, i3, serviceError.zza);
                                break;
                            }
                        } else {
                            if (cause instanceof CancellationException) {
                                String message = cause.getMessage();
                                // Cancellation maps to code 7, with a null message replaced by an
                                // empty string.
                                generalGenAiException = new GenAiException(7, message == null ? "" : message, cause);
                                break;
                            }
                            // The remaining types map to fixed codes: OutOfMemoryError to -108,
                            // IndexOutOfBoundsException to -111, TransactionTooLargeException to
                            // -109. Because instanceof is used, subclasses match too.
                            if (cause instanceof OutOfMemoryError) {
                                generalGenAiException = new GenAiException(cause, -108);
                                break;
                            }
                            if (cause instanceof IndexOutOfBoundsException) {
                                generalGenAiException = new GenAiException(cause, -111);
                                break;
                            }
                            if (cause instanceof TransactionTooLargeException) {
                                generalGenAiException = new GenAiException(cause, -109);
                                break;
                            }
                            // Both types share -110; a NumberFormatException, being a subclass of
                            // IllegalArgumentException, also gets -110.
                            if (cause instanceof IllegalArgumentException || cause instanceof NullPointerException) {
                                generalGenAiException = new GenAiException(cause, -110);
                                break;
                            }
                        }
                        // Unmatched entries move on to the next cause; when the list runs out, the
                        // loop takes the root-cause branch above.
                        index++;
                    }
                } else {
                    generalGenAiException = new GenAiException(0, "Root cause is null", null);
                }
                ((zzawx) obj2).zza(generalGenAiException);
                // The zzawx callback has already received the same exception object that is passed
                // to zzqn.zzc here.
                return zzqn.zzc(generalGenAiException);
            default:
                zzaxs client = (zzaxs) obj2;
                zzeh feature = (zzeh) obj;
                // A null zzeh skips the service call entirely and returns zzqn.zza(0).
                if (feature != null) {
                    zzgn coreClient = client.zzc;
                    // getClass acts as a null check, so a missing zzgn fails with
                    // NullPointerException before zzy is called.
                    coreClient.getClass();
                    // zzy receives the code 6, the feature's zze, a zzzo wrapping the feature, and
                    // an error message ending with the feature's zza.
                    future = coreClient.zzy(6, feature.zze, new zzzo(feature), "AiCore service failed to get feature status for ".concat(feature.zza));
                } else {
                    client.getClass();
                    future = zzqn.zza(0);
                }
                return future;
        }
    }
}
