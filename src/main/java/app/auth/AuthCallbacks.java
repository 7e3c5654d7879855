/*
 * Binder callback interface through which the auth service reports a token or a result.
 */
package app.auth;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthCallbacks extends IInterface {

    void onToken(String token) throws RemoteException;

    void onResult(b4.b_2 result) throws RemoteException;
}
