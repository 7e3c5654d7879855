/*
 * Google Play services client for the auth service. It names the service by descriptor and start
 * action, turns the binder it receives into a local stub or a proxy, and returns the same empty
 * extras bundle for service requests.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public final class AuthServiceClient extends com.google.android.gms.common.internal.GmsClient {

    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, z3.b_2 options,
            com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, settings, connectionCallbacks, connectionFailedListener);
        // Only null options are accepted; any other value ends construction with
        // NoSuchMethodError, so extras is set on every built instance.
        if (options == null) {
            extras = new Bundle();
            return;
        }
        throw new NoSuchMethodError();
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return extras;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives a null interface rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // Same descriptor as getServiceDescriptor(), so change both together. In-process this
        // returns the stub itself and skips parceling.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthService) {
            return (AuthService) queryLocalInterface;
        }
        return new AuthServiceProxy(iBinder);
    }

    @Override
    public final boolean requiresSignIn() {
        com.google.android.gms.common.internal.ClientSettings settings = getClientSettings();
        // Sign-in is needed only when an account name is set and the settings carry at least one
        // scope for this API.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(z3.a_2.c).isEmpty();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final int getMinApkVersion() {
        // Minimum Play services version this client requires.
        return 12451000;
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }
}
