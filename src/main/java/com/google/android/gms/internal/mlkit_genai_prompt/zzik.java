/*
 * Forwards streaming callbacks arriving for the interface named in the constructor to the zzaws
 * held in zza.zzb, as a new thought or new text; the request is only null-checked.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;

import java.util.Objects;

public final class zzik extends zab implements zzbm {
    public final zzzo zza;

    public zzik(zzhv request, zzzo callbackHolder) {
        super("com.google.android.apps.aicore.aidl.ILLMStreamingCallback", 2);
        this.zza = callbackHolder;
        Objects.requireNonNull(request);
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        if (code != 2) {
            return false;
        }
        int kind = data.readInt();
        // The string is read only to move past it, keeping the next read aligned with the caller's
        // layout.
        data.readString();
        zzm.zzc(data);
        zzaws callback = (zzaws) this.zza.zzb;
        // kind 1 announces a thought, anything else plain text
        if (kind == 1) {
            callback.onNewThought();
        } else {
            callback.onNewText();
        }
        return true;
    }
}
