/*
 * Turns prompt requests into Binder calls on a remote LLM service and manages the futures that
 * prepare the feature before it is used. zzi asks a factory binder for the service proxy with
 * transaction 5. zzh validates a zzhv request, builds a zzcl from it and sends it with transaction
 * 6. zzg reads the service version with transaction 4 and then requests metadata with transaction
 * 8. zzz and zzk cache preparation futures keyed by the host's zze() value in zzj. Reads and
 * writes of zzj, zzk and zzi happen under the zzh lock.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.emoji2.text.EmojiProcessor;

import com.google.android.gms.tasks.zzi;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;

public final class zziw {
    /**
     * Taken from the host's zzf field. It is the executor argument of every zzqn.zzf chain here
     * and is handed to each zzhh cache writer.
     */
    public final zzqw zzb;
    public final zzdv zze;
    public final zzeh zza;
    /**
     * Preparation future built by zzz and returned again while zzj still equals the host's zze().
     */
    public zzqg zzk;
    public final zzel zzf;
    /**
     * Host zze() value that zzk was built for. Only zzz writes it.
     */
    public zzpw$zzf zzj;
    /**
     * Future derived in zzk from the host's zze() future. It is rebuilt whenever zzj differs from
     * the host's current value or this is null.
     */
    public zzqg zzi;
    public final Optional zzg;
    /**
     * Lock object held while zzj, zzk and zzi are read and replaced in zzk and zzz.
     */
    public final Object zzh = new Object();
    public final Executor zzg$1;

    /**
     * The host must be a zzgn, because the zzb and zzg$1 executors are read through that cast. Any
     * other zzdv throws ClassCastException here.
     */
    public zziw(zzdv host, zzeh featureInfo, zzel featureListener) {
        this.zze = host;
        this.zza = featureInfo;
        this.zzf = featureListener;
        this.zzb = ((zzgn) host).zzf;
        this.zzg$1 = ((zzgn) host).zzg;
        this.zzg = Optional.empty();
    }

    /**
     * A null input returns null. Otherwise each element of zza is mapped with zzbt.zza$1,
     * collected with zznn.zza, and wrapped in a zzhn.
     */
    public static zzhn zzB(zzad citationSourcesProto) {
        if (citationSourcesProto == null) {
            return null;
        } else {
            List list =
                    (List)
                            citationSourcesProto.zza.stream()
                                    .map(zzbt.zza$1)
                                    .collect(zznn.zza);

            return new zzhn(zzof.zzq(list));
        }
    }

    /**
     * The version read from transaction 4 decides the path. Below 3, the callback gets a zzr error
     * with codes 7 and 16 and no further call is made. From 3 up, the callback binder is sent with
     * transaction 8. Exceptions written by the service are rethrown as RemoteException.
     */
    public final void zzg(Object obj, zzfx metadataCallback) throws RemoteException {
        com.google.android.gms.internal.common.zza service = (zzbj) obj;
        Parcel parcel = service.zzb(service.zza(), 4);
        int apiVersion = parcel.readInt();
        parcel.recycle();
        // Services reporting a version below 3 cannot answer metadata requests.
        if (apiVersion < 3) {
            Parcelable.Creator<zzr> creator = zzr.CREATOR;
            // 1 | 2 evaluates to 3, so both property bits are set and the check below passes.
            byte setProperties = (byte) ((byte) 1 | 2);
            if (setProperties != 3) {
                StringBuilder missing = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    missing.append(" errorType");
                }
                if ((setProperties & 2) == 0) {
                    missing.append(" errorCode");
                }
                throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
            }
            metadataCallback.zzc(new zzr(7, 16, "getMetadata is not supported by this service.", null, null));
            return;
        }
        Parcel data = service.zza();
        data.writeStrongBinder(metadataCallback);
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking call that waits for the reply. Both parcels are
            // recycled in finally even if transact throws.
            service.zza.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Returns the service's cancellation handle, or null when the reply carries no binder.
     * Validation failures throw before any transaction is made. For in-process services, the zzcl
     * is handed to the wrapping callback rather than closed here.
     */
    public final zzay zzh(Object obj, Object request, zzzo completableCallback) {
        zzhg fallbackCallback = completableCallback;
        com.google.android.gms.internal.common.zza service = (zzbj) obj;
        zzhv params = (zzhv) request;
        // If any message matches zzdo.zza$1 and the feature's zzd is not 12, the completer fails
        // with code 3. A fresh zzhf handle is then returned without calling the service.
        if (params.zza.stream().anyMatch(zzdo.zza$1)
                && this.zza.zzd != 12)
        {
            Log.w("", "Audio input is only supported for LEGION features");
            ((CallbackToFutureAdapter.Completer) completableCallback.zzb).setException(
                    zzeb.zzb(3, "Inference failed.", null));
            return new zzhf("com.google.android.apps.aicore.aidl.ICancellationCallback", 2);
        } else {
            zzjt tools = params.zzr;
            Parcelable.Creator<zzcl> creator = zzcl.CREATOR;
            zzpa promptPrefix = zzpa.zza;
            zzof.zzq(promptPrefix);
            // The base mask ORs 0x40, 0x80, 0x100, 0x200, 0x400, 0x800 and 0x1000, which gives
            // 0x1FC0 = 8128.
            short baseMask = (short) ((short) ((short) ((short) ((short) ((short) ((short) (0 | 0x40) | 0x80) | 0x400)
                    | 0x100) | 0x200) | 0x800) | 0x1000);

            zzhs prefixParam = params.zzo;
            zzcg cachedContext;
            // Prefix messages and cacheFileToRead must come together. An empty prefix with a file
            // throws IllegalArgumentException. A non-empty prefix without a file throws
            // NullPointerException.
            if (prefixParam != null) {
                zzof prefixMessages = prefixParam.zza;
                ParcelFileDescriptor cacheFileToRead = prefixParam.zzb;
                if (prefixMessages.isEmpty()) {
                    if (cacheFileToRead != null) {
                        throw new IllegalArgumentException(
                                "promptPrefix is required when cacheFileToRead is not null.");
                    }
                } else if (cacheFileToRead == null) {
                    throw new NullPointerException(
                            "cacheFileToRead is required when promptPrefix is not empty.");
                }
                if (cacheFileToRead != null) {
                    long fileSize = cacheFileToRead.getStatSize();
                    long statSize = cacheFileToRead.getStatSize();
                    // Cache files are limited to 200 MiB.
                    if (fileSize > 209715200L) {
                        throw new IllegalArgumentException(
                                zzmt.zzc(
                                        "Cache file should be less than %s bytes: %s", 209715200, statSize));
                    }
                }

                int cacheMode = prefixParam.zzc;

                zzhh cacheWriter;
                ParcelFileDescriptor cacheFileToWrite = prefixParam.zzd;
                // A cache writer exists only when a file to write was supplied. It shares this
                // instance's zzb executor.
                if (cacheFileToWrite != null) {
                    EmojiProcessor cachingCallback = prefixParam.zze;
                    cacheWriter = new zzhh(cacheFileToWrite, cachingCallback, this.zzb);
                } else {
                    cacheWriter = null;
                }
                if (promptPrefix == null) {
                    throw new NullPointerException("Null promptPrefix");
                }

                ArrayList prefixList = new ArrayList<>();

                int prefixCount = prefixMessages.size();
                // Only prefix types 0 and 8 are accepted. Type 0 requires non-null text and type 8
                // requires non-null tools. Types 6 and 7 throw NullPointerException, and any other
                // type throws IllegalArgumentException.
                for (int index = 0; index < prefixCount; index += 1) {
                    zzhp llmMessage = (zzhp) prefixMessages.get(index);
                    int type = llmMessage.zzg;
                    int role = llmMessage.zza;
                    switch (type) {
                        case 0: {
                            zzw builder = zzcd.zzk();
                            builder.zza(role);
                            builder.zzd(0);

                            String text = llmMessage.zzb;
                            Objects.requireNonNull(text);
                            builder.zzb = text;
                            prefixList.add(builder.zzj());
                            continue;
                        }
                        case 6: {
                            zzw builder = zzcd.zzk();
                            builder.zza(role);
                            builder.zzd(6);
                            // This type is rejected with a NullPointerException.
                            throw null;
                        }
                        case 7: {
                            zzw builder = zzcd.zzk();
                            builder.zza(role);
                            builder.zzd(7);
                            // This type is rejected with a NullPointerException.
                            throw null;
                        }
                        case 8: {
                            zzw builder = zzcd.zzk();
                            builder.zza(role);
                            builder.zzd(8);

                            zzjt messageTools = llmMessage.zzf;
                            Objects.requireNonNull(messageTools);
                            builder.zzg = messageTools.zzc();

                            prefixList.add(builder.zzj());
                            continue;
                        }
                        default:
                            throw new IllegalArgumentException(
                                    (new StringBuilder(String.valueOf(type).length() + 37))
                                            .append("Unsupported type for prefix message: ")
                                            .append(type)
                                            .toString());
                    }
                }

                cachedContext = new zzcg(prefixList, cacheFileToRead, cacheMode, cacheWriter);
            } else {
                cachedContext = null;
            }

            zzcw schema = null;
            zzhx responseSchema = params.zzp;
            // Schema and streaming callback are each left null when the request does not set them.
            if (responseSchema != null) {
                schema = responseSchema.zzw();
            }

            zzik streamingCallback;
            zzzo callbackOptions = params.zzi;
            if (callbackOptions != null) {
                streamingCallback = new zzik(params, callbackOptions);
            } else {
                streamingCallback = null;
            }

            // Set to null below unless it holds file descriptors. None of the message cases that
            // complete normally add anything to it.
            Bundle switchOverPlatformRequired = new Bundle();

            zzny objectBuilder = new zzob();
            ArrayList arrayList = new ArrayList();

            List list = params.zza;
            int size = list.size();
            // Each request message becomes one built message, in the same order. Type 0 copies its
            // text without a null check, unlike the prefix loop. Type 2 carries only role and
            // type, and type 8 requires tools. Types 1, 3, 4, 6 and 7 throw NullPointerException,
            // and any other type throws UnsupportedOperationException.
            for (int j = 0; j < size; j += 1) {
                zzhp llmMessage = (zzhp) list.get(j);
                int type = llmMessage.zzg;
                int role = llmMessage.zza;

                switch (type) {
                    case 0: {
                        zzw messageBuilder = zzcd.zzk();
                        messageBuilder.zza(role);
                        messageBuilder.zzd(0);

                        messageBuilder.zzb = llmMessage.zzb;

                        objectBuilder.zza(messageBuilder.zzj());
                        continue;
                    }
                    case 2: {
                        zzw messageBuilder1 = zzcd.zzk();
                        messageBuilder1.zza(role);
                        messageBuilder1.zzd(2);

                        objectBuilder.zza(messageBuilder1.zzj());

                        continue;
                    }
                    case 6: {
                        zzw messageBuilder11 = zzcd.zzk();
                        messageBuilder11.zza(role);
                        messageBuilder11.zzd(6);
                        // This type is rejected with a NullPointerException.
                        throw null;
                    }
                    case 7: {
                        zzw messageBuilder12 = zzcd.zzk();
                        messageBuilder12.zza(role);
                        messageBuilder12.zzd(7);
                        // This type is rejected with a NullPointerException.
                        throw null;
                    }
                    case 8: {
                        zzw messageBuilder12 = zzcd.zzk();
                        messageBuilder12.zza(role);
                        messageBuilder12.zzd(8);

                        zzjt messageTools = llmMessage.zzf;
                        Objects.requireNonNull(messageTools);
                        messageBuilder12.zzg = messageTools.zzc();
                        objectBuilder.zza(messageBuilder12.zzj());
                        continue;
                    }
                    case 1: {
                        zzw messageBuilder13 = zzcd.zzk();
                        messageBuilder13.zza(role);
                        messageBuilder13.zzd(1);
                        // This type is rejected with a NullPointerException.
                        throw null;
                    }
                    case 3: {
                        zzw messageBuilder14 = zzcd.zzk();
                        messageBuilder14.zza(role);
                        messageBuilder14.zzd(3);
                        // This type is rejected with a NullPointerException.
                        throw null;
                    }
                    case 4:
                        // This type is rejected with a NullPointerException.
                        throw null;
                    default:
                        throw new UnsupportedOperationException(
                                (new StringBuilder(String.valueOf(type).length() + 32))
                                        .append("Unsupported type in LlmMessage: ")
                                        .append(type)
                                        .toString());
                }
            }

            if (!switchOverPlatformRequired.hasFileDescriptors()) {
                switchOverPlatformRequired = null;
            }

            objectBuilder.zzc = true;

            zzof messages =
                    zzof.zzq(zzof.zzr(objectBuilder.zzb, objectBuilder.zza));

            float temperature = params.zzb;
            int topK = params.zzc;
            float topP = params.zzd;
            zzof stopTokensList = zzof.zzq(params.zze);

            int targetReplyLengthMin = params.zzf;
            int targetReplyLengthMax = params.zzg;
            boolean isShouldApplySafetyFilter = params.zzj;
            int numSamples = params.zzh;
            int preferredImageWidth = params.zzk;
            int preferredImageHeight = params.zzl;
            int rngSeed = params.zzm;
            zzdf wrappedBoolean = new zzdf(false);

            // Bit flags of the request properties that have been set.
            short mask = (short) ((short) ((short) ((short) ((short) ((short) ((short) ((short) ((short) ((short)
                    ((short) ((short) ((short) (baseMask | 1) | 2) | 0x800) | 4) | 8) | 0x10) | 0x20) | 0x40) | 0x80)
                    | 0x400) | 0x100) | 0x200) | 0x1000);

            zzdr builder2;
            // Tools are converted only when their list is non-empty, otherwise the request gets
            // null.
            if (!tools.zzb.isEmpty()) builder2 = tools.zzc();
            else builder2 = null;

            // mask adds bits 1, 2, 4, 8, 0x10 and 0x20 to 8128, which gives 0x1FFF = 8191. So this
            // branch runs only when messages or stopTokensList is null, and the message then lists
            // which pieces are missing.
            if (mask != 8191
                    || messages == null
                    || stopTokensList == null) {
                StringBuilder sb = new StringBuilder();
                if (messages == null) {
                    sb.append(" messages");
                }
                if ((mask & 1) == 0) {
                    sb.append(" temperature");
                }
                if ((mask & 2) == 0) {
                    sb.append(" topK");
                }
                if (stopTokensList == null) {
                    sb.append(" stopTokensList");
                }
                if ((mask & 4) == 0) {
                    sb.append(" targetReplyLengthMin");
                }
                if ((mask & 8) == 0) {
                    sb.append(" targetReplyLengthMax");
                }
                if ((mask & 16) == 0) {
                    sb.append(" applySafetyFilter");
                }
                if ((mask & 32) == 0) {
                    sb.append(" numSamples");
                }
                if ((mask & 64) == 0) {
                    sb.append(" preferredImageWidth");
                }
                if ((mask & 128) == 0) {
                    sb.append(" preferredImageHeight");
                }
                if ((mask & 256) == 0) {
                    sb.append("");
                }
                if ((mask & 512) == 0) {
                    sb.append(" overrideRequestKind");
                }
                if ((mask & 1024) == 0) {
                    sb.append(" numSoftTokens");
                }
                if ((mask & 2048) == 0) {
                    sb.append(" topP");
                }
                if ((mask & 4096) == 0) {
                    sb.append(" enableThinking");
                }
                throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
            }

            zzcl generateRequest =
                    new zzcl(
                            /* messages= */ messages,
                            /* temperature= */ temperature,
                            /* topK= */ topK,
                            stopTokensList,
                            /* targetReplyLengthMin= */ targetReplyLengthMin,
                            /* targetReplyLengthMax= */ targetReplyLengthMax,
                            streamingCallback,
                            /* applySafetyFilter= */ isShouldApplySafetyFilter,
                            numSamples,
                            preferredImageWidth,
                            preferredImageHeight,
                            switchOverPlatformRequired,
                            rngSeed,
                            wrappedBoolean,
                            cachedContext,
                            /* topP= */ topP,
                            schema,

                            builder2
                            );

            // In-process services get a wrapping callback; for remote ones the request is closed after the call.
            boolean isLocal = service.zza instanceof Binder;
            zzhg completableCallback1;
            if (isLocal) {
                // The wrapper receives both the caller's callback and the request. The request is
                // then not closed in the finally block below.
                completableCallback1 = new EmojiProcessor(this, completableCallback, generateRequest, 22);
            } else {
                completableCallback1 = fallbackCallback;
            }

            zzay cancellationCallback;
            try {
                // The service reports results through this stub, which forwards to the chosen
                // callback.
                zzgk serviceCallbackStub = new zzgk(this, completableCallback1);

                Parcel parcel = service.zza();
                // The leading 1 tells the receiving side that a non-null parcelable follows.
                parcel.writeInt(1);
                generateRequest.writeToParcel(parcel, 0);
                parcel.writeStrongBinder(serviceCallbackStub);
                Parcel reply = service.zzb(parcel, 6);
                IBinder nullableBinder = reply.readStrongBinder();

                if (nullableBinder == null) {
                    cancellationCallback = null;
                } else {
                    IInterface iInterface =
                            nullableBinder.queryLocalInterface(
                                    "com.google.android.apps.aicore.aidl.ICancellationCallback");
                    // A binder from this process yields its local zzay directly. A remote binder
                    // is wrapped in a zzaw proxy under the cancellation interface name.
                    if (iInterface instanceof zzay) {
                        cancellationCallback = (zzay) iInterface;
                    } else {
                        cancellationCallback = new zzaw(nullableBinder, "com.google.android.apps.aicore.aidl.ICancellationCallback", 1);
                    }
                }

                reply.recycle();
            } finally {
                if (!isLocal) {
                    // Runs even when the transaction throws, so the remote request is closed on
                    // every path.
                    zzdt.zza(generateRequest);
                }
            }
            return cancellationCallback;
        }
    }

    /**
     * Sends the feature config from zza.zzk() with transaction 5 and returns the LLM service
     * handle. The handle is the local zzbj for an in-process binder, a new zzbj proxy otherwise,
     * or null when no binder comes back.
     */
    public final zzbj zzi(zzaq serviceArg) {
        this.zzg.isPresent();
        zzn serviceConfig = this.zza.zzk();
        com.google.android.gms.internal.common.zza service = (zzao) serviceArg;
        Parcel parcel = service.zza();
        parcel.writeInt(1);
        serviceConfig.writeToParcel(parcel, 0);
        parcel = service.zzb(parcel, 5);
        IBinder nullableBinder = parcel.readStrongBinder();
        zzbj llmServiceProxy;
        if (nullableBinder == null) {
            llmServiceProxy = null;
        } else {
            IInterface iInterface = nullableBinder.queryLocalInterface("com.google.android.apps.aicore.aidl.ILLMService");
            if (iInterface instanceof zzbj) {
                llmServiceProxy = (zzbj) iInterface;
            } else {
                llmServiceProxy = new zzbj(nullableBinder, "com.google.android.apps.aicore.aidl.ILLMService", 1);
            }
        }
        parcel.recycle();
        return llmServiceProxy;
    }

    /**
     * Each call returns a new future that applies zzey(this, 2) to the cached zzi. Only zzz
     * updates zzj, so until zzz has run for the current host value, every call rebuilds zzi.
     */
    public final zzqg zzk() {
        synchronized (this.zzh) {
            if (!Objects.equals(this.zzj, ((zzgn) this.zze).zze())
                    || this.zzi == null) {
                this.zzi =
                        zzqn.zzf(
                                zzqg.zzv((ListenableFuture) ((zzgn) this.zze).zze()),
                                new zzey(this, 3),
                                this.zzb);
            }
        }
        return zzqn.zzf(
                zzqg.zzv((ListenableFuture) this.zzi),
                new zzey(this, 2),
                this.zzb);
    }

    /**
     * Returns the cached future while the host's zze() is unchanged and one exists. Otherwise it
     * builds download, then zzey step 4, then zzey step 5, all on zzb. The future and its key are
     * stored together under the lock.
     */
    public final ListenableFuture zzz() {
        synchronized (this.zzh) {
            zzpw$zzf cachedKey = this.zzj;
            zzgn feature = (zzgn) this.zze;
            if (Objects.equals(cachedKey, feature.zze())) {
                zzqg prepareFuture = this.zzk;
                if (prepareFuture != null) {
                    return prepareFuture;
                }
            }

            zzel listener = this.zzf;

            ListenableFuture downloadModel;
            // With zzl set, the feature status is fetched through transaction 6 and zzfl runs on
            // it. When zzl is false, no status query is made and zzqr.zza stands in as the
            // download step.
            if (feature.zzl) {
                zzeh aiFeature = this.zza;
                ListenableFuture featureStatusFuture =
                        (ListenableFuture) feature.zzy(
                                6,
                                aiFeature.zze,
                                new zzzo(aiFeature),
                                "AiCore service failed to get feature status for ".concat(aiFeature.zza));
                downloadModel =
                        zzqn.zzf(
                                zzqg.zzv(featureStatusFuture),
                                new zzfl(2, this, listener),
                                this.zzb);
            } else {
                Log.i("", "Auto-download is disabled, skipping download.");
                downloadModel = zzqr.zza;
            }

            zzqa prepareFuture =
                    zzqn.zzf(
                            zzqn.zzf(
                                    zzqg.zzv(downloadModel),
                                    new zzey(this, 4),
                                    this.zzb),
                            new zzey(this, 5),
                            this.zzb);
            this.zzk = prepareFuture;
            this.zzj = feature.zze();
            // The zzi listener runs with a zzzo wrapping this instance once the preparation future
            // finishes.
            prepareFuture.addListener(
                    new zzi(prepareFuture, new zzzo(this), 9, false),
                    zzqe.INSTANCE);
            return prepareFuture;
        }
    }
}
