/*
 * Binder interface with a single remote call, zze$1, which zzaw sends as a transaction.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzay extends IInterface {
    void zze$1() throws RemoteException;
}
