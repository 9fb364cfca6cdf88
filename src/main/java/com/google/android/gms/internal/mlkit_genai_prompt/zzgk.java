/*
 * Binder stubs for two AICore callback interfaces, with the interface chosen by which constructor
 * ran and recorded in $r8$classId. Id 0 serves IAiCoreServiceProviderCallback: code 2 hands the
 * service binder to a zzgl, and code 3 hands it a failure mapped to an error code. Id 1 serves
 * ILLMResultWithInfoCallback: code 2 unparcels a zzcn and rebuilds it as a zzhy for a zzhg
 * listener, and code 3 forwards a ResultParcel's code and details. Any other transaction code
 * returns false.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import androidx.appcompat.widget.AppCompatImageHelper;

import com.google.android.gms.internal.base.zab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class zzgk extends zab {
    public final int $r8$classId;
    public final Object zza;

    public zzgk(zzgl serviceProviderCallback) {
        super("com.google.android.apps.aicore.aidl.IAiCoreServiceProviderCallback", 2);
        this.$r8$classId = 0;
        this.zza = serviceProviderCallback;
    }

    public zzgk(zziw client, zzhg resultListener) {
        super("com.google.android.apps.aicore.aidl.ILLMResultWithInfoCallback", 2);
        this.$r8$classId = 1;
        this.zza = resultListener;
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        int classId = this.$r8$classId;
        Object target = this.zza;
        switch (classId) {
            case 0: {
                zzgl callback = (zzgl) target;
                if (code != 2) {
                    if (code != 3) {
                        return false;
                    }
                    // Failure 1 maps to 601, 2 to 604, 3 to 607, and any other value to 0. For
                    // example, failure 2 with message "timeout" gives code 604 and "AiCore service
                    // is not connected. Service provider failure: timeout".
                    int failure = data.readInt();
                    String message = data.readString();
                    zzm.zzc(data);
                    // Map the provider failure to an error status code.
                    callback.zzg(zzeb.zze(failure != 1 ? failure != 2 ? failure != 3 ? 0 : 607 : 604 : 601,
                            "AiCore service is not connected. Service provider failure: ".concat(String.valueOf(message)),
                            null));
                } else {
                    // A null binder leaves service null, so zzf receives null. Otherwise
                    // queryLocalInterface returns the in-process zzaq when one exists, and a zzao
                    // proxy wraps the remote binder in all other cases.
                    zzaq service = null;
                    IBinder binder = data.readStrongBinder();
                    if (binder != null) {
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.apps.aicore.aidl.IAICoreService");
                        service = localInterface instanceof zzaq ? (zzaq) localInterface : new zzao(binder);
                    }
                    zzm.zzc(data);
                    callback.zzf(service);
                }
                return true;
            }
            default: {
                zzhg listener = (zzhg) target;
                if (code != 2) {
                    if (code != 3) {
                        return false;
                    }
                    ResultParcel error = (ResultParcel) zzm.zza(data, ResultParcel.CREATOR);
                    zzm.zzc(data);
                    // The error parcel's code and details go to the listener unchanged, with no
                    // mapping.
                    listener.zzc(error.code, error.details);
                } else {
                    zzcn result = (zzcn) zzm.zza(data, zzcn.CREATOR);
                    zzm.zzc(data);
                    zzno.zzb(4, "initialCapacity");
                    Object[] candidates = new Object[4];
                    List candidateParcels = result.zza;
                    int size = candidateParcels.size();
                    int index = 0;
                    int count = 0;
                    // Each candidate parcel becomes a zzht together with its parts. The array
                    // starts with 4 slots and is enlarged with Arrays.copyOf only when zzny.zzc
                    // returns more than the current length; for example, the fifth candidate calls
                    // zzny.zzc(4, 5).
                    while (index < size) {
                        zzci candidateParcel = (zzci) candidateParcels.get(index);
                        ArrayList parts = new ArrayList<>();
                        List partParcels = candidateParcel.zzg;
                        // A candidate with a null part list gets an empty parts list instead of
                        // failing.
                        if (partParcels != null) {
                            for (zzdl partParcel : (List<zzdl>) partParcels) {
                                AppCompatImageHelper argsBuilder = new AppCompatImageHelper(4);
                                zzpf args = partParcel.zzc();
                                // Each argument is converted with zzjj.zzp and stored under its
                                // key; a part with null arguments gets an empty builder.
                                if (args != null) {
                                    zzpm iterator = args.entrySet().zza();
                                    while (true) {
                                        zzoc entries = (zzoc) iterator;
                                        if (!entries.hasNext()) {
                                            break;
                                        }
                                        Map.Entry entry = (Map.Entry) entries.next();
                                        argsBuilder.zza((String) entry.getKey(), zzjj.zzp((zzdi) entry.getValue()));
                                    }
                                }
                                zzpf.zzd(zzpf.zza);
                                String name = partParcel.zza;
                                // A part without a name aborts the whole callback with
                                // NullPointerException("Null name"), so the listener receives
                                // nothing.
                                if (name == null) {
                                    throw new NullPointerException("Null name");
                                }
                                // partId is not checked and may be null when it reaches zzjm.
                                String partId = partParcel.zzd;
                                zzpf builtArgs = zzpf.zzd(argsBuilder.zzc());
                                parts.add(new zzjm(name, partId, builtArgs));
                            }
                        }
                        String content = candidateParcel.zzc;
                        float score = candidateParcel.zze;
                        int kind = candidateParcel.zza;
                        // zziw.zzB converts the parcel's zzf field into the zzhn that is stored on
                        // the candidate.
                        zzhn reason = zziw.zzB(candidateParcel.zzf);
                        zzht candidate = new zzht(content, score, kind, reason, zzof.zzq(parts));
                        int length = candidates.length;
                        int nextCount = count + 1;
                        int capacity = zzny.zzc(length, nextCount);
                        if (capacity > length) {
                            candidates = Arrays.copyOf(candidates, capacity);
                        }
                        candidates[count] = candidate;
                        index++;
                        count = nextCount;
                    }
                    zzno.zzb(4, "initialCapacity");
                    Object[] extraCandidates = new Object[4];
                    // Extra candidates are optional, and a null list leaves extraCount at 0.
                    // Unlike the main candidates, their part parcels are never read: each one gets
                    // the shared zzpa.zza parts value. Growth follows the same 4-slot rule as
                    // above.
                    List extraParcels = result.zzd;
                    int extraCount;
                    if (extraParcels != null) {
                        int extraSize = extraParcels.size();
                        extraCount = 0;
                        int extraIndex = 0;
                        while (extraIndex < extraSize) {
                            zzci candidateParcel = (zzci) extraParcels.get(extraIndex);
                            String content = candidateParcel.zzc;
                            float score = candidateParcel.zze;
                            int kind = candidateParcel.zza;
                            zzhn reason = zziw.zzB(candidateParcel.zzf);
                            int init = zzof.$r8$clinit;
                            zzof emptyParts = zzpa.zza;
                            zzht candidate = new zzht(content, score, kind, reason, emptyParts != null ? zzof.zzq(emptyParts) : emptyParts);
                            int length = extraCandidates.length;
                            int nextCount = extraCount + 1;
                            int capacity = zzny.zzc(length, nextCount);
                            if (capacity > length) {
                                extraCandidates = Arrays.copyOf(extraCandidates, capacity);
                            }
                            extraCandidates[extraCount] = candidate;
                            extraIndex++;
                            extraCount = nextCount;
                        }
                    } else {
                        extraCount = 0;
                    }
                    // zzof.zzr receives the filled count together with the array, which can hold
                    // spare slots after growth.
                    zzpa builtCandidates = zzof.zzr(count, candidates);
                    zzbu header = result.zzb;
                    zzcp modelParcel = result.zzc;
                    zzhk model;
                    // The model is optional and stays null when the parcel has none. A model
                    // parcel without a version throws NullPointerException("Null modelVersion")
                    // and the result is dropped.
                    if (modelParcel == null) {
                        model = null;
                    } else {
                        String modelVersion = modelParcel.zza;
                        if (modelVersion == null) {
                            throw new NullPointerException("Null modelVersion");
                        }
                        model = new zzhk(modelVersion);
                    }
                    zzpa builtExtraCandidates = zzof.zzr(extraCount, extraCandidates);
                    // The listener receives a single zzhy with the candidates, the zzbu header,
                    // the optional model and the extra candidates, and the method returns true.
                    listener.zza(new zzhy(zzof.zzq(builtCandidates), header, model, zzof.zzq(builtExtraCandidates)));
                }
                return true;
            }
        }
    }
}
