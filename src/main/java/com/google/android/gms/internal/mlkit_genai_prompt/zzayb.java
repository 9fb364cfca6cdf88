/*
 * Callable whose constructor id picks what call returns. Id 0 looks up the library version named
 * by the zzayd's zzi through LibraryVersion.zzb. Any other id returns the ML SDK instance id from
 * a SharedPrefManager.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.concurrent.Callable;

public final class zzayb implements Callable {
    public final int $r8$classId;
    public final Object zza;

    /**
     * obj must be a zzayd for id 0 and a SharedPrefManager for any other id, or call throws
     * ClassCastException.
     */
    public zzayb(int i, Object obj) {
        this.$r8$classId = i;
        this.zza = obj;
    }

    @Override
    public final Object call() {
        switch (this.$r8$classId) {
            case 0:
                zzayd versionSource = (zzayd) this.zza;
                // getClass acts as a null check, so a null zzayd fails with NullPointerException
                // before the version lookup.
                versionSource.getClass();
                return LibraryVersion.zzb.getVersion(versionSource.zzi);
            default:
                return ((SharedPrefManager) this.zza).getMlSdkInstanceId();
        }
    }
}
