/*
 * Starts a token request by queuing a RequestTokenCall on a non-null client and returning that
 * call's pending result.
 */
package app.auth;

import com.google.android.gms.common.internal.Preconditions;

public final class AuthApiImpl implements b4.a_2 {

    @Override
    public final com.google.android.gms.common.api.PendingResult<b4.a_2.a_3> a(com.google.android.gms.common.api.GoogleApiClient googleApiClient) {
        Preconditions.checkNotNull(googleApiClient);
        return googleApiClient.execute(new RequestTokenCall(this, googleApiClient));
    }
}
