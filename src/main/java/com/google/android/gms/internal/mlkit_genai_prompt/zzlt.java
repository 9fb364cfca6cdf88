package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback the service reports a feature download on (IAICoreService transaction 12).
 */
public interface zzlt extends IInterface, IBinder {
}
