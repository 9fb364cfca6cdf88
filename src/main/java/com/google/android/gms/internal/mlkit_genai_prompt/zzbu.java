/*
 * Holds one inference's statistics as read from the service and writes them back out as a single
 * safe-parcel object, field by field under fixed ids. The constructor only stores its arguments.
 * writeToParcel emits each scalar after a fixed-size header, and each array, when present, as a
 * field of its own. The ids and types it writes are what the reader decodes by, so renumbering or
 * retyping a field breaks decoding on the other side.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Preconditions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Statistics of one inference, as the service reports them: 68 fields under ids 1 to 69 (49
 * is not used), each kept as read.
 */
public final class zzbu extends AbstractSafeParcelable {
    /**
     * Android finds this field by name when it rebuilds instances from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<zzbu> CREATOR = new zzo(7);
    /**
     * zza to zzd go out under ids 1 to 4 as ints. Up to zzav, a field's id equals its place in
     * this list.
     */
    public final int zza;
    public final int zzb;
    public final int zzc;
    public final int zzd;
    /**
     * Id 5 is a long, and ids 9 to 14 are longs too.
     */
    public final long zze;
    public final int zzf;
    public final int zzg;
    public final int zzh;
    public final long zzi;
    public final long zzj;
    public final long zzk;
    public final long zzl;
    public final long zzm;
    public final long zzn;
    public final int zzo;
    public final int zzp;
    public final int zzq;
    public final int zzr;
    /**
     * Id 19: the boolean goes out as an int, 1 for true and 0 for false, because its field is
     * announced with a 4-byte size.
     */
    public final boolean zzs;
    public final int zzt;
    public final long zzu;
    /**
     * zzv and zzw are doubles under ids 22 and 23, each announced with an 8-byte size.
     */
    public final double zzv;
    public final double zzw;
    public final int zzx;
    /**
     * Id 25 is the only float, written with a 4-byte size like the ints.
     */
    public final float zzy;
    /**
     * Id 26 is the first of the byte arrays. Any of them may be null and is then left out of the
     * parcel.
     */
    public final byte[] zzz;
    public final int zzaa;
    public final int zzab;
    public final long zzac;
    public final long zzad;
    public final int zzae;
    public final int zzaf;
    public final int zzag;
    public final int zzah;
    public final int zzai;
    public final int zzaj;
    public final int zzak;
    public final int zzal;
    public final long zzam;
    public final long zzan;
    /**
     * Id 41 is an int array, left out when null.
     */
    public final int[] zzao;
    public final int zzap;
    /**
     * Id 43 is the only string.
     */
    public final String zzaq;
    public final byte[] zzar;
    public final int zzas;
    public final long zzat;
    public final byte[] zzau;
    public final int zzav;
    /**
     * Id 50: this long array skips id 49, so it and every field after it sit one id above their
     * place in this list.
     */
    public final long[] zzaw;
    public final long zzax;
    public final long zzay;
    public final int zzaz;
    public final int zzba;
    public final long zzbb;
    public final long zzbc;
    public final byte[] zzbd;
    public final byte[] zzbe;
    public final long zzbf;
    public final int zzbg;
    public final long zzbh;
    public final int zzbi;
    public final long zzbj;
    public final long zzbk;
    public final byte[] zzbl;
    public final int zzbm;
    public final int zzbn;
    public final int zzbo;
    public final int zzbp;

    /**
     * Stores each argument as given. Arrays are kept by reference, so a caller that changes one
     * after construction changes what writeToParcel later sends.
     */
    public zzbu(int zza, int zzb, int zzc, int zzd, long zze, int zzf, int zzg, int zzh, long zzi, long zzj, long zzk, long zzl, long zzm, long zzn, int zzo, int zzp, int zzq, int zzr, boolean zzs, int zzt, long zzu, double zzv, double zzw, int zzx, float zzy, byte[] zzz, int zzaa, int zzab, long zzac, long zzad, int zzae, int zzaf, int zzag, int zzah, int zzai, int zzaj, int zzak, int zzal, long zzam, long zzan, int[] zzao, int zzap, String zzaq, byte[] zzar, int zzas, long zzat, byte[] zzau, int zzav, long[] zzaw, long zzax, long zzay, int zzaz, int zzba, long zzbb, long zzbc, byte[] zzbd, byte[] zzbe, long zzbf, int zzbg, long zzbh, int zzbi, long zzbj, long zzbk, byte[] zzbl, int zzbm, int zzbn, int zzbo, int zzbp) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
        this.zzf = zzf;
        this.zzg = zzg;
        this.zzh = zzh;
        this.zzi = zzi;
        this.zzj = zzj;
        this.zzk = zzk;
        this.zzl = zzl;
        this.zzm = zzm;
        this.zzn = zzn;
        this.zzo = zzo;
        this.zzp = zzp;
        this.zzq = zzq;
        this.zzr = zzr;
        this.zzs = zzs;
        this.zzt = zzt;
        this.zzu = zzu;
        this.zzv = zzv;
        this.zzw = zzw;
        this.zzx = zzx;
        this.zzy = zzy;
        this.zzz = zzz;
        this.zzaa = zzaa;
        this.zzab = zzab;
        this.zzac = zzac;
        this.zzad = zzad;
        this.zzae = zzae;
        this.zzaf = zzaf;
        this.zzag = zzag;
        this.zzah = zzah;
        this.zzai = zzai;
        this.zzaj = zzaj;
        this.zzak = zzak;
        this.zzal = zzal;
        this.zzam = zzam;
        this.zzan = zzan;
        this.zzao = zzao;
        this.zzap = zzap;
        this.zzaq = zzaq;
        this.zzar = zzar;
        this.zzas = zzas;
        this.zzat = zzat;
        this.zzau = zzau;
        this.zzav = zzav;
        this.zzaw = zzaw;
        this.zzax = zzax;
        this.zzay = zzay;
        this.zzaz = zzaz;
        this.zzba = zzba;
        this.zzbb = zzbb;
        this.zzbc = zzbc;
        this.zzbd = zzbd;
        this.zzbe = zzbe;
        this.zzbf = zzbf;
        this.zzbg = zzbg;
        this.zzbh = zzbh;
        this.zzbi = zzbi;
        this.zzbj = zzbj;
        this.zzbk = zzbk;
        this.zzbl = zzbl;
        this.zzbm = zzbm;
        this.zzbn = zzbn;
        this.zzbo = zzbo;
        this.zzbp = zzbp;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from zzb is handed to zzc at the very end, which closes the object around all
        // fields.
        int header = Preconditions.zzb(parcel, 20293);
        // zza writes a field header for the id together with the size of the value that follows: 4
        // for int, boolean and float, 8 for long and double. That size must match the write on the
        // next line.
        Preconditions.zza(parcel, 1, 4);
        parcel.writeInt(this.zza);
        Preconditions.zza(parcel, 2, 4);
        parcel.writeInt(this.zzb);
        Preconditions.zza(parcel, 3, 4);
        parcel.writeInt(this.zzc);
        Preconditions.zza(parcel, 4, 4);
        parcel.writeInt(this.zzd);
        Preconditions.zza(parcel, 5, 8);
        parcel.writeLong(this.zze);
        Preconditions.zza(parcel, 6, 4);
        parcel.writeInt(this.zzf);
        Preconditions.zza(parcel, 7, 4);
        parcel.writeInt(this.zzg);
        Preconditions.zza(parcel, 8, 4);
        parcel.writeInt(this.zzh);
        Preconditions.zza(parcel, 9, 8);
        parcel.writeLong(this.zzi);
        Preconditions.zza(parcel, 10, 8);
        parcel.writeLong(this.zzj);
        Preconditions.zza(parcel, 11, 8);
        parcel.writeLong(this.zzk);
        Preconditions.zza(parcel, 12, 8);
        parcel.writeLong(this.zzl);
        Preconditions.zza(parcel, 13, 8);
        parcel.writeLong(this.zzm);
        Preconditions.zza(parcel, 14, 8);
        parcel.writeLong(this.zzn);
        Preconditions.zza(parcel, 15, 4);
        parcel.writeInt(this.zzo);
        Preconditions.zza(parcel, 16, 4);
        parcel.writeInt(this.zzp);
        Preconditions.zza(parcel, 17, 4);
        parcel.writeInt(this.zzq);
        Preconditions.zza(parcel, 18, 4);
        parcel.writeInt(this.zzr);
        Preconditions.zza(parcel, 19, 4);
        parcel.writeInt(this.zzs ? 1 : 0);
        Preconditions.zza(parcel, 20, 4);
        parcel.writeInt(this.zzt);
        Preconditions.zza(parcel, 21, 8);
        parcel.writeLong(this.zzu);
        Preconditions.zza(parcel, 22, 8);
        parcel.writeDouble(this.zzv);
        Preconditions.zza(parcel, 23, 8);
        parcel.writeDouble(this.zzw);
        Preconditions.zza(parcel, 24, 4);
        parcel.writeInt(this.zzx);
        Preconditions.zza(parcel, 25, 4);
        parcel.writeFloat(this.zzy);
        // A null array is skipped outright, so nothing at all is written for id 26 and the reader
        // finds no such field. An empty array, by contrast, still produces an id 26 field.
        if (this.zzz != null) {
            // zzb returns a value that zzc takes to close this field once the bytes are written.
            int field = Preconditions.zzb(parcel, 26);
            parcel.writeByteArray(this.zzz);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 27, 4);
        parcel.writeInt(this.zzaa);
        Preconditions.zza(parcel, 28, 4);
        parcel.writeInt(this.zzab);
        Preconditions.zza(parcel, 29, 8);
        parcel.writeLong(this.zzac);
        Preconditions.zza(parcel, 30, 8);
        parcel.writeLong(this.zzad);
        Preconditions.zza(parcel, 31, 4);
        parcel.writeInt(this.zzae);
        Preconditions.zza(parcel, 32, 4);
        parcel.writeInt(this.zzaf);
        Preconditions.zza(parcel, 33, 4);
        parcel.writeInt(this.zzag);
        Preconditions.zza(parcel, 34, 4);
        parcel.writeInt(this.zzah);
        Preconditions.zza(parcel, 35, 4);
        parcel.writeInt(this.zzai);
        Preconditions.zza(parcel, 36, 4);
        parcel.writeInt(this.zzaj);
        Preconditions.zza(parcel, 37, 4);
        parcel.writeInt(this.zzak);
        Preconditions.zza(parcel, 38, 4);
        parcel.writeInt(this.zzal);
        Preconditions.zza(parcel, 39, 8);
        parcel.writeLong(this.zzam);
        Preconditions.zza(parcel, 40, 8);
        parcel.writeLong(this.zzan);
        // The same null rule as id 26 applies: a null zzao leaves id 41 out.
        if (this.zzao != null) {
            int field = Preconditions.zzb(parcel, 41);
            parcel.writeIntArray(this.zzao);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 42, 4);
        parcel.writeInt(this.zzap);
        // Id 43 goes through writeString, which takes the id itself rather than a size header from
        // zza.
        Preconditions.writeString(parcel, 43, this.zzaq);
        if (this.zzar != null) {
            int field = Preconditions.zzb(parcel, 44);
            parcel.writeByteArray(this.zzar);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 45, 4);
        parcel.writeInt(this.zzas);
        Preconditions.zza(parcel, 46, 8);
        parcel.writeLong(this.zzat);
        if (this.zzau != null) {
            int field = Preconditions.zzb(parcel, 47);
            parcel.writeByteArray(this.zzau);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 48, 4);
        parcel.writeInt(this.zzav);
        // The long array is guarded like the byte arrays, so a null zzaw leaves id 50 out.
        if (this.zzaw != null) {
            int field = Preconditions.zzb(parcel, 50);
            parcel.writeLongArray(this.zzaw);
            Preconditions.zzc(parcel, field);
        }
        // From here on, each id is one more than the field's place in the list: zzax, the 50th
        // field, goes under id 51.
        Preconditions.zza(parcel, 51, 8);
        parcel.writeLong(this.zzax);
        Preconditions.zza(parcel, 52, 8);
        parcel.writeLong(this.zzay);
        Preconditions.zza(parcel, 53, 4);
        parcel.writeInt(this.zzaz);
        Preconditions.zza(parcel, 54, 4);
        parcel.writeInt(this.zzba);
        Preconditions.zza(parcel, 55, 8);
        parcel.writeLong(this.zzbb);
        Preconditions.zza(parcel, 56, 8);
        parcel.writeLong(this.zzbc);
        // Ids 57 and 58 are independent: either byte array may be null and left out while the
        // other is written.
        if (this.zzbd != null) {
            int field = Preconditions.zzb(parcel, 57);
            parcel.writeByteArray(this.zzbd);
            Preconditions.zzc(parcel, field);
        }
        if (this.zzbe != null) {
            int field = Preconditions.zzb(parcel, 58);
            parcel.writeByteArray(this.zzbe);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 59, 8);
        parcel.writeLong(this.zzbf);
        Preconditions.zza(parcel, 60, 4);
        parcel.writeInt(this.zzbg);
        Preconditions.zza(parcel, 61, 8);
        parcel.writeLong(this.zzbh);
        Preconditions.zza(parcel, 62, 4);
        parcel.writeInt(this.zzbi);
        Preconditions.zza(parcel, 63, 8);
        parcel.writeLong(this.zzbj);
        Preconditions.zza(parcel, 64, 8);
        parcel.writeLong(this.zzbk);
        // Id 65, the last array, follows the same null rule.
        if (this.zzbl != null) {
            int field = Preconditions.zzb(parcel, 65);
            parcel.writeByteArray(this.zzbl);
            Preconditions.zzc(parcel, field);
        }
        Preconditions.zza(parcel, 66, 4);
        parcel.writeInt(this.zzbm);
        Preconditions.zza(parcel, 67, 4);
        parcel.writeInt(this.zzbn);
        Preconditions.zza(parcel, 68, 4);
        parcel.writeInt(this.zzbo);
        // Id 69 is the highest id, and zzbp is the 68th field.
        Preconditions.zza(parcel, 69, 4);
        parcel.writeInt(this.zzbp);
        // This must stay the last write, so that the object it closes holds all 68 fields.
        Preconditions.zzc(parcel, header);
    }
}
