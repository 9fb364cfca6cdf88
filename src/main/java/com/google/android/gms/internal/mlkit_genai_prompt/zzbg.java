package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;

/**
 * IInferenceStateCallback: the service hands a cached inference state to the client on it
 * (transaction 2, a zzbw).
 */
public interface zzbg extends IInterface {
}
