/*
 * Decodes incoming callback transactions. Code 1 unparcels a result and calls onResult, and code 2
 * reads a string and calls onToken.
 */
package app.auth;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthCallbacksStub extends AbstractServiceStub implements AuthCallbacks {

    public AuthCallbacksStub() {
        super("com.google.android.gms.auth.api.internal.IAuthCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel reqParcel, Parcel resParcel, int transFlag) throws RemoteException {
        switch (code) {
            case 1:
                onResult(PlaybackInjector.readParcelable(reqParcel, b4.b_2.CREATOR));
                break;
            case 2:
                onToken(reqParcel.readString());
                break;
            // Unknown codes return false without writing a reply, so Binder reports them as
            // unhandled.
            default:
                return false;
        }
        resParcel.writeNoException();
        return true;
    }
}
