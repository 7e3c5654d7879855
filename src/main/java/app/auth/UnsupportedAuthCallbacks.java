/*
 * Callback base that accepts only tokens; any onResult delivery throws
 * UnsupportedOperationException.
 */
package app.auth;

import android.os.RemoteException;

public abstract class UnsupportedAuthCallbacks extends AuthCallbacksStub {

    @Override
    public void onResult(b4.b_2 result) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
