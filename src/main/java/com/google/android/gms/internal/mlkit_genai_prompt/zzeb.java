package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.List;

/**
 * An error of the on-device model service: its type, its code, and the details the service gave.
 * Connection errors have type 1, errors of a call type 3.
 */
public final class zzeb extends Exception {
    public final int zza;
    public final int zzb;
    public final List<zzea> zzc;
    private boolean reported;

    public zzeb(int type, int code, String message, Throwable cause, List<zzea> details) {
        super(message, cause);
        this.zza = type;
        this.zzb = code;
        this.zzc = details;
    }

    /** A connection error with the given code. */
    public static zzeb zza(int code, String message, zzy details) {
        return new zzeb(1, code, message, null, details == null ? null : details.zza);
    }

    /** An error of a call with the given code. */
    public static zzeb zzb(int code, String message, zzy details) {
        return new zzeb(3, code, message, null, details == null ? null : details.zza);
    }

    /** An error for a service that is not connected, with the given code. */
    public static zzeb zze(int code, String message, zzy details) {
        return new zzeb(1, code, message, null, details == null ? null : details.zza);
    }

    /** Marks the error as handed to the caller; returns whether it already was. */
    public final boolean zzj() {
        boolean was = reported;
        reported = true;
        return was;
    }
}
