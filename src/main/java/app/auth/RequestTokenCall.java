package app.auth;

import android.content.Context;
import android.os.RemoteException;

final class RequestTokenCall extends AuthServiceCall {

    RequestTokenCall(AuthApiImpl authApiImpl, com.google.android.gms.common.api.GoogleApiClient apiClient) {
        super(apiClient);
    }

    @Override
    protected final void execute(Context context, AuthService service) throws RemoteException {
        // The callback keeps this call and passes its outcome to this call's setResult.
        service.requestAuth(new TokenCallback(this));
    }
}
