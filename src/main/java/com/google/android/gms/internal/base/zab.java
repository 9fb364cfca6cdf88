/*
 * A Binder base that registers itself as the local interface for a descriptor and routes incoming
 * transactions by the id given at construction. Ids 1 and 2 check the caller's interface token on
 * app codes, let Binder handle higher system codes first, and then hand the call to zza. Any other
 * id gets plain Binder handling.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zab extends Binder implements IInterface
{
    public final int $r8$classId;
    
    public zab(final String descriptor, final int classId) {
        super();
        this.$r8$classId = classId;
        // After this call, queryLocalInterface with the same descriptor returns this object, so
        // in-process callers skip parceling.
        this.attachInterface(this, descriptor);
    }
    
    @Override
    public IBinder asBinder() {
        switch (this.$r8$classId) {
            default: {
                return this;
            }
            case 1: {
                return this;
            }
            case 2: {
                return this;
            }
        }
    }
    
    /**
     * The base version handles nothing and reports false; a subclass can override it to serve
     * transactions.
     */
    public boolean zza(final int n, final Parcel parcel, final Parcel parcel2) {
        return false;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        switch (this.$r8$classId) {
            default: {
                return super.onTransact(n, parcel, parcel2, n2);
            }
            case 2: {
                // 16777215 is IBinder.LAST_CALL_TRANSACTION; at or below it, a mismatched
                // interface token makes enforceInterface throw SecurityException.
                if (n <= 16777215) {
                    parcel.enforceInterface(this.getInterfaceDescriptor());
                }
                else {
                    final boolean onTransact = super.onTransact(n, parcel, parcel2, n2);
                    if (onTransact) {
                        return true;
                    }
                }
                return this.zza(n, parcel, parcel2);
            }
            case 1: {
                if (n <= 16777215) {
                    parcel.enforceInterface(this.getInterfaceDescriptor());
                }
                else {
                    final boolean onTransact2 = super.onTransact(n, parcel, parcel2, n2);
                    if (onTransact2) {
                        return true;
                    }
                }
                return this.zza(n, parcel, parcel2);
            }
        }
    }
}
