package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.AppCompatImageHelper;
import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * A function call in a candidate: its name (id 1), its arguments (id 2) and its id (id 3).
 */
public final class zzdl extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzdl> CREATOR = new zzo(24);
    public final String zza;
    public final Bundle zzb;
    public final String zzd;

    public zzdl(Bundle args, String name, String id) {
        this.zza = name;
        this.zzb = args;
        this.zzd = id;
    }

    /** The arguments as values by name; null without arguments. Unreadable values are left out. */
    public final zzpf zzc() {
        Bundle bundle = this.zzb;
        if (bundle == null) {
            return null;
        }
        AppCompatImageHelper builder = new AppCompatImageHelper(4);
        for (String key : bundle.keySet()) {
            zzdi value = zzdh.zza(key, bundle);
            if (value != null) {
                builder.zza(key, value);
            }
        }
        return builder.zzc();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeString(parcel, 1, this.zza);
        Preconditions.writeBundle(parcel, 2, this.zzb);
        Preconditions.writeString(parcel, 3, this.zzd);
        Preconditions.zzc(parcel, header);
    }
}
