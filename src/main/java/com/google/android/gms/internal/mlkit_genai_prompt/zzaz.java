/*
 * Decodes download events that arrive on a binder callback and hands each to one of four abstract
 * methods that a subclass implements. zza reads the arguments of an event in the order the sender
 * wrote them, then calls the matching method. It returns true for a handled code and false for any
 * other code, leaving that call unhandled.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;

/**
 * The app side of a feature download callback (IAICoreService transaction 12). Each event
 * carries the feature name first: 2 started (size in bytes), 3 progress (bytes so far),
 * 4 failed (status and error text), 5 done.
 */
public abstract class zzaz extends zab implements zzlt {
    public static final String DESCRIPTOR = "com.google.android.apps.aicore.aidl.IDownloadCallback";

    public zzaz() {
        super(DESCRIPTOR, 2);
    }

    public abstract void zzb(String feature, long bytesToDownload);

    public abstract void zzc(String feature, long bytesDownloaded);

    public abstract void zzd(String feature, int status, String error);

    public abstract void zze(String feature);

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply) {
        switch (code) {
            case 2: {
                String feature = data.readString();
                long size = data.readLong();
                zzm.zzc(data);
                zzb(feature, size);
                break;
            }
            case 3: {
                String feature = data.readString();
                long done = data.readLong();
                zzm.zzc(data);
                zzc(feature, done);
                break;
            }
            case 4: {
                String feature = data.readString();
                int status = data.readInt();
                String error = data.readString();
                zzm.zzc(data);
                zzd(feature, status, error);
                break;
            }
            case 5: {
                String feature = data.readString();
                zzm.zzc(data);
                zze(feature);
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
