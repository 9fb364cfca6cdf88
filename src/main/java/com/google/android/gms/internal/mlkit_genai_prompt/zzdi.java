/*
 * Represents one value of several kinds as a tagged record: zzc selects the kind, and toString
 * reads only the matching field (0 string, 1 boolean, 2 int, 3 double, 4 list, 5 long, 6 a nested
 * map kept as a Bundle). For kind 6 the Bundle maps keys to marshalled zzdi bytes, and zzi()
 * decodes each entry through zzdh.zza into a zzpf that it caches in zzk. writeToParcel writes all
 * eight persisted fields whatever the kind, and because zzk is transient the cache is rebuilt on
 * demand after unparcelling. The static block builds zza, a zzcw describing the accepted argument
 * kinds, before assigning CREATOR.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.AppCompatImageHelper;
import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public final class zzdi extends AbstractSafeParcelable implements zzac {
    public static final Parcelable.Creator<zzdi> CREATOR;
    /**
     * Kind tag; toString handles 0 to 6 and throws for any other value.
     */
    public final int zzc;
    public final String zzd;
    public final boolean zze;
    public final int zzf;
    public final double zzg;
    public final zzof zzh;
    public final long zzi;
    public final Bundle zzj;
    /**
     * Built once in the static block from nested zzz builders.
     */
    public static final zzcw zza;
    // Lazily built from zzj by zzi().
    public transient volatile zzpf zzk = null;

    /**
     * Every field is filled whatever zzc says; zzh comes from zzof.zzq(list) rather than from list
     * itself.
     */
    public zzdi(int zzc, String zzd, boolean zze, int zzf, double zzg, List list, long zzi, Bundle zzj) {
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
        this.zzf = zzf;
        this.zzg = zzg;
        this.zzh = zzof.zzq(list);
        this.zzi = zzi;
        this.zzj = zzj;
    }

    public final String toString() {
        String str;
        int i = this.zzc;
        switch (i) {
            case 0:
                return this.zzd;
            case 1:
                return String.valueOf(this.zze);
            case 2:
                return String.valueOf(this.zzf);
            case 3:
                return String.valueOf(this.zzg);
            case 4:
                return this.zzh.toString();
            case 5:
                return String.valueOf(this.zzi);
            case 6:
                // Kind 6 goes through the lazy decode, and a null Bundle prints as {} instead of
                // failing.
                zzpf struct = zzi();
                if (struct == null) {
                    str = "{}";
                } else {
                    str = struct.toString();
                }
                return str;
            default:
                int length = String.valueOf(i).length();
                // 18 is the length of the literal prefix, so the builder is sized exactly; kind 9
                // gives the message Unsupported kind: 9.
                StringBuilder sb = new StringBuilder(length + 18);
                sb.append("Unsupported kind: ");
                sb.append(i);
                throw new IllegalArgumentException(sb.toString());
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int kind = this.zzc;
        // Every field is written regardless of kind, so a reader always sees the same eight field
        // numbers.
        int header = Preconditions.zzb(parcel, 20293);
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(kind);
        Preconditions.writeString(parcel, 2, this.zzd);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zze ? 1 : 0);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeInt(this.zzf);
        Preconditions.zza(parcel, 5, 8);
        parcel.writeDouble(this.zzg);
        Preconditions.writeTypedList(parcel, 6, this.zzh);
        Preconditions.zza(parcel, 7, 8);
        parcel.writeLong(this.zzi);
        Preconditions.writeBundle(parcel, 8, this.zzj);
        Preconditions.zzc(parcel, header);
    }

    /**
     * When zzj is null this returns null without caching, so each call repeats the check;
     * otherwise the first call decodes and later calls reuse zzk.
     */
    public final zzpf zzi() {
        zzpf mapValue = this.zzk;
        // zzk is volatile, so a finished map stored by one thread is visible to others, but two
        // threads may still both decode and each store its own result.
        if (mapValue == null) {
            Bundle bundle = this.zzj;
            if (bundle != null) {
                AppCompatImageHelper appCompatImageHelper = new AppCompatImageHelper(4);
                // Each key is decoded through zzdh.zza, and entries that come back null are left
                // out of the map.
                for (String str : bundle.keySet()) {
                    zzdi readValue = zzdh.zza(str, bundle);
                    if (readValue != null) {
                        appCompatImageHelper.zza(str, readValue);
                    }
                }
                // AppCompatImageHelper collects the key and value pairs, and its zzc() yields the
                // zzpf that is cached.
                mapValue = appCompatImageHelper.zzc();
                this.zzk = mapValue;
            }
            return mapValue;
        }
        return mapValue;
    }

    static {
        // Nested schema offering the first four value types.
        zzz itemBuilder = zzcw.zzb();
        // Four options, each a builder given zza(1) to zza(4) and finished with zzu().
        Object[] itemOptions = new Object[4];
        zzz typeOne = zzcw.zzb();
        typeOne.zza(1);
        itemOptions[0] = typeOne.zzu();
        zzz typeTwo = zzcw.zzb();
        typeTwo.zza(2);
        itemOptions[1] = typeTwo.zzu();
        zzz typeThree = zzcw.zzb();
        typeThree.zza(3);
        itemOptions[2] = typeThree.zzu();
        zzz typeFour = zzcw.zzb();
        typeFour.zza(4);
        itemOptions[3] = typeFour.zzu();
        // zzou.zza receives the count and array before zzof.zzr wraps the same four entries.
        zzou.zza(4, itemOptions);
        itemBuilder.zzq = zzof.zzr(4, itemOptions);
        zzcw itemSchema = itemBuilder.zzu();
        // Schema of an argument value, type 5 carrying the nested schema above.
        zzz argumentBuilder = zzcw.zzb();
        // Six options numbered 1 to 6 via zza; only option 5, at index 4, is given itemSchema as
        // its zzf.
        Object[] argumentOptions = new Object[6];
        zzz argumentTypeOne = zzcw.zzb();
        argumentTypeOne.zza(1);
        argumentOptions[0] = argumentTypeOne.zzu();
        zzz argumentTypeTwo = zzcw.zzb();
        argumentTypeTwo.zza(2);
        argumentOptions[1] = argumentTypeTwo.zzu();
        zzz argumentTypeThree = zzcw.zzb();
        argumentTypeThree.zza(3);
        argumentOptions[2] = argumentTypeThree.zzu();
        zzz argumentTypeFour = zzcw.zzb();
        argumentTypeFour.zza(4);
        argumentOptions[3] = argumentTypeFour.zzu();
        zzz argumentTypeFive = zzcw.zzb();
        argumentTypeFive.zza(5);
        argumentTypeFive.zzf = itemSchema;
        argumentOptions[4] = argumentTypeFive.zzu();
        zzz argumentTypeSix = zzcw.zzb();
        argumentTypeSix.zza(6);
        argumentOptions[5] = argumentTypeSix.zzu();
        zzou.zza(6, argumentOptions);
        argumentBuilder.zzq = zzof.zzr(6, argumentOptions);
        argumentBuilder.zzc = "The actual value of the argument";
        zza = argumentBuilder.zzu();
        // CREATOR is assigned last, after zza has been built.
        CREATOR = new zzo(23);
    }
}
