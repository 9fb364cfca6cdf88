package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An error from the service: its type (id 1), code (id 2), message (id 3), and optionally a
 * reason (id 4) and a quota (id 5), which {@link #zzd} lists as details.
 */
public final class zzr extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzr> CREATOR = new zzo(-1);
    public final int zza;
    public final int zzb;
    public final String zzc;
    public final zzcy zze;
    public final zzbr zzf;
    /** The reason and the quota that are present; null when neither is. */
    public final List<zzea> zzd;

    public zzr(int type, int code, String message, zzcy reason, zzbr quota) {
        this.zza = type;
        this.zzb = code;
        this.zzc = message;
        this.zze = reason;
        this.zzf = quota;
        List<zzea> details = new ArrayList<>();
        if (reason != null) {
            details.add(reason);
        }
        if (quota != null) {
            details.add(quota);
        }
        this.zzd = details.isEmpty() ? null : details;
    }

    public final String getMessage() {
        return this.zzc;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.zza(parcel, 2, 4);
        parcel.writeInt(this.zzb);
        Preconditions.writeString(parcel, 3, this.zzc);
        Preconditions.writeParcelable(parcel, 4, this.zze, flags);
        Preconditions.writeParcelable(parcel, 5, this.zzf, flags);
        Preconditions.zzc(parcel, header);
    }
}
