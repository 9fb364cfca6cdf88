/*
 * Parcelable record of a namespace, a function name and a Bundle of arguments. writeToParcel
 * writes the three under ids 1 to 3. toString renders the call as name(args), turning the bundle
 * into a cached value map the first time it is used.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.AppCompatImageHelper;
import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzam> CREATOR = new zzo(5);
    /**
     * Cache for toString. It is transient and not written to the parcel, and it stays null while
     * the bundle is null, so that check repeats on each call.
     */
    public transient zzpf zzd = null;
    public final String zza;
    public final String zzb;
    public final Bundle zzc;

    /**
     * The parameter order differs from the fields: the bundle comes first, then the namespace goes
     * into zza and the function name into zzb.
     */
    public zzam(Bundle arguments, String namespace, String functionName) {
        this.zza = namespace;
        this.zzb = functionName;
        this.zzc = arguments;
    }

    @Override
    public final String toString() {
        // Lazily converts the bundle into a value map on first use
        if (this.zzd == null) {
            Bundle bundle = this.zzc;
            if (bundle != null) {
                AppCompatImageHelper builder = new AppCompatImageHelper(4);
                for (String key : bundle.keySet()) {
                    zzcw unusedValue = zzdi.zza;
                    zzdi value = zzdh.zza(key, bundle);
                    // Keys whose converted value is null are left out of the map.
                    if (value != null) {
                        builder.zza(key, value);
                    }
                }
                this.zzd = builder.zzc();
            }
        }
        zzpf argumentValues = this.zzd;
        String functionName = this.zzb;
        if (argumentValues != null && !argumentValues.isEmpty()) {
            String joined = zzml.zza(argumentValues, new zzzq(17));
            // Capacity example: the name f and joined text of length 3 give 2 + 3 + 1 = 6, exactly
            // the length of f with parentheses around those 3 chars.
            int prefixLength = String.valueOf(functionName).length() + 1;
            int length = joined.length();
            return new StringBuilder(prefixLength + length + 1).append(functionName).append('(').append(joined).append(')').toString();
        }
        return String.valueOf(functionName).concat("()");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start value from zzb must be handed to zzc after the three writes; the ids 1, 2 and
        // 3 fix the layout that CREATOR reads back.
        int start = Preconditions.zzb(parcel, 20293);
        Preconditions.writeString(parcel, 1, this.zza);
        Preconditions.writeString(parcel, 2, this.zzb);
        Preconditions.writeBundle(parcel, 3, this.zzc);
        Preconditions.zzc(parcel, start);
    }
}
