/*
 * Client side of a Binder interface. Subclasses get a request parcel already stamped with the
 * interface descriptor from obtainRequestParcel and write their arguments into it. They then pass
 * it to transact, which sends it and recycles it, so callers must not touch the request
 * afterwards.
 */
package app.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AbstractServiceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AbstractServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected final void transact(int code, Parcel reqParcel) throws RemoteException {
        Parcel respParcel = Parcel.obtain();
        try {
            binder.transact(code, reqParcel, respParcel, 0);
            // Rethrows any exception the remote side wrote into the reply. Nothing else is read
            // from the reply, so this fits calls with no return value.
            respParcel.readException();
        } finally {
            reqParcel.recycle();
            respParcel.recycle();
        }
    }

    protected final Parcel obtainRequestParcel() {
        Parcel requestParcel = Parcel.obtain();
        requestParcel.writeInterfaceToken(descriptor);
        return requestParcel;
    }
}
