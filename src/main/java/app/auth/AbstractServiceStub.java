/*
 * Server side of a Binder interface. The stub registers itself under a descriptor and checks that
 * descriptor on incoming user calls. It then routes them to dispatchTransaction, which subclasses
 * override to decode each code.
 */
package app.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AbstractServiceStub extends Binder implements IInterface {

    protected AbstractServiceStub(String str) {
        attachInterface(this, str);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean parseDone = false;
        // Codes above the last user transaction code go to Binder's built-in handling. User codes
        // must first carry the matching interface token.
        if (code > 16777215) {
            parseDone = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (parseDone) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
