package androidx.core.provider;

import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.internal.mlkit_genai_prompt.zzao;
import com.google.android.gms.internal.mlkit_genai_prompt.zzeb;
import com.google.android.gms.internal.mlkit_genai_prompt.zzeg;
import com.google.android.gms.internal.mlkit_genai_prompt.zzeh;
import com.google.android.gms.internal.mlkit_genai_prompt.zzel;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgn;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgp;
import com.google.android.gms.internal.mlkit_genai_prompt.zzgs;
import com.google.android.gms.internal.mlkit_genai_prompt.zzhe;

/**
 * Two helpers of the prompt client under one name; $r8$classId picks the role. 4 asks the service
 * to download a feature (service, connection, feature, listener, call context) and completes when
 * the download ends. 2 and 3 collect the fields of a telemetry record in mProviderAuthority,
 * mProviderPackage, mQuery, mIdentifier and mCertificates.
 */
public final class FontRequest implements CallbackToFutureAdapter.Resolver<Object> {
    /** The call type the download request is recorded under. */
    private static final int DOWNLOAD = 7;

    public final int $r8$classId;
    private final zzgn service;
    private final zzeg connection;
    private final zzeh feature;
    private final zzel listener;
    private final zzgs context;
    public Object mProviderAuthority;
    public Object mProviderPackage;
    public Object mQuery;
    public Object mIdentifier;
    public Object mCertificates;

    public FontRequest(zzgn service, zzeg connection, zzeh feature, zzel listener, zzgs context, int classId) {
        this.$r8$classId = classId;
        this.service = service;
        this.connection = connection;
        this.feature = feature;
        this.listener = listener;
        this.context = context;
    }

    public FontRequest(int classId) {
        this(null, null, null, null, null, classId);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        zzhe callback = new zzhe(feature, listener, service.zzg, completer);
        try {
            int status = ((zzao) connection.zza).zzh(feature.zzk(), callback);
            Log.d("AiCoreClient", "Download of feature " + feature.zza + " requested, status " + status);
            zzgp.zza(service.zzm, feature.zze, DOWNLOAD, context, 4, 0);
        } catch (Exception e) {
            zzgp.zza(service.zzm, feature.zze, DOWNLOAD, context, 5, 6);
            completer.setException(new zzeb(3, 6, "AiCore service failed to download feature " + feature.zza, e, null));
        }
        return "download";
    }
}
