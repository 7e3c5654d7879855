package app.auth;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Resolved in AuthServiceClient.createServiceInterface to a local stub or an AuthServiceProxy.
 */
public interface AuthService extends IInterface {

    void requestAuth(AuthCallbacks authCallbacks) throws RemoteException;
}
