package app.auth;

import h4.u_2;

public final class AuthApiImpl implements b4.a_2 {

    @Override
    public final g4.b_2<b4.a_2.a_3> a(com.google.android.gms.common.api.c_2 googleApiClient) {
        u_2.k(googleApiClient);
        // A new RequestTokenCall is built on every call to a.
        return googleApiClient.j(new RequestTokenCall(this, googleApiClient));
    }
}
