/*
 * Base for one queued call on the auth API. The framework hands doExecute the connected client,
 * which unwraps its context and service for the subclass's execute. Any failure status becomes an
 * AuthResult with no token.
 */
package app.auth;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

abstract class AuthServiceCall extends com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl {

    public AuthServiceCall(com.google.android.gms.common.api.GoogleApiClient apiClient) {
        super(z3.a_2.c, apiClient);
    }

    protected static b4.a_2.a_3 failureResult(Status status) {
        return new AuthResult(status);
    }

    @Override
    protected com.google.android.gms.common.api.Result createFailedResult(Status status) {
        return failureResult(status);
    }

    @Override
    protected void doExecute(com.google.android.gms.common.api.Api.AnyClient clientInterface) throws RemoteException {
        // The cast only succeeds when this call runs against an AuthServiceClient.
        AuthServiceClient client = (AuthServiceClient) clientInterface;
        execute(client.getContext(),
                (AuthService) client.getService());
    }

    protected abstract void execute(Context context, AuthService service) throws RemoteException;
}
