package app.auth;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Subclasses supply only execute; failures map to an AuthResult holding the status.
 */
abstract class AuthServiceCall extends com.google.android.gms.common.api.internal.d_2 {

    public AuthServiceCall(com.google.android.gms.common.api.c_2 apiClient) {
        super(z3.a_2.c, apiClient);
    }

    /**
     * The resulting AuthResult has a null token.
     */
    protected static b4.a_2.a_3 failureResult(Status status) {
        return new AuthResult(status);
    }

    @Override
    protected g4.f_2 g(Status status) {
        return failureResult(status);
    }

    @Override
    protected void t(com.google.android.gms.common.api.a_2.b_2 clientInterface) throws RemoteException {
        // Throws ClassCastException unless run against an AuthServiceClient.
        AuthServiceClient client = (AuthServiceClient) clientInterface;
        execute(client.E(),
                (AuthService) client.f());
    }

    protected abstract void execute(Context context, AuthService service) throws RemoteException;
}
