package com.google.mlkit.common.sdkinternal;

import android.content.Context;

/**
 * The application context the prompt client works in, set up once per process.
 */
public class MlKitContext {
    /** Callers hold this lock while they set the context up. */
    public static final Object zza = new Object();
    private static MlKitContext instance;

    private final Context applicationContext;

    private MlKitContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Sets the context up with the application context; an IllegalStateException means it
     * already is.
     */
    public static MlKitContext zzb(Context context) {
        synchronized (zza) {
            if (instance != null) {
                throw new IllegalStateException("MlKitContext is already initialized");
            }
            instance = new MlKitContext(context);
            return instance;
        }
    }

    public static MlKitContext getInstance() {
        synchronized (zza) {
            if (instance == null) {
                throw new IllegalStateException("MlKitContext has not been initialized");
            }
            return instance;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
