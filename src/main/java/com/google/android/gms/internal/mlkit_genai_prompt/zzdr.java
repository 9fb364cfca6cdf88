/*
 * Keeps a list in zzof form, prints its elements comma-separated after passing each through
 * zzzq.zzd, and writes it to a Parcel as a typed list under field 1.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.io.IOException;
import java.util.List;

public final class zzdr extends AbstractSafeParcelable implements zzac {
    public static final Parcelable.Creator<zzdr> CREATOR = new zzo(26);
    public final zzof zza;

    public zzdr(List list) {
        zzof immutableList;
        // A null argument is replaced by the shared zzpa.zza, so zza is not built from a null
        // list.
        if (list == null) {
            immutableList = zzpa.zza;
        } else {
            immutableList = zzof.zzq(list);
        }
        this.zza = immutableList;
    }

    public final String toString() {
        zzoc listIterator = this.zza.listIterator(0);
        StringBuilder sb = new StringBuilder();
        try {
            // The first element is appended without a separator and each later one after a comma,
            // so elements x and y give zzd(x),zzd(y) and an empty list gives an empty string.
            if (listIterator.hasNext()) {
                ((Appendable) sb).append(zzzq.zzd(listIterator.next()));
                while (listIterator.hasNext()) {
                    ((Appendable) sb).append((CharSequence) ",");
                    ((Appendable) sb).append(zzzq.zzd(listIterator.next()));
                }
            }
            return sb.toString();
        } catch (IOException e) {
            // The cast to Appendable makes append declare IOException, which StringBuilder never
            // throws, so this catch exists only because of that declaration and rethrows as
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.writeTypedList(parcel, 1, this.zza);
        Preconditions.zzc(parcel, header);
    }
}
