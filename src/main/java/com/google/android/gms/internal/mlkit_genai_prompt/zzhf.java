/*
 * Binder-side stub whose transaction handler only reports code 2 as handled, without touching
 * either parcel; zze$1 is empty.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;

public final class zzhf extends zab implements zzay {
    public zzhf(String str, int i) {
        super(str, i);
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        return code == 2;
    }

    @Override
    public final void zze$1() {
    }
}
