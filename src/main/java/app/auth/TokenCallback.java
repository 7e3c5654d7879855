/*
 * Binder callback that completes its RequestTokenCall. A non-null token becomes a success result,
 * while a null token yields a failure with status code 3006.
 */
package app.auth;

import com.google.android.gms.common.api.Status;

final class TokenCallback extends UnsupportedAuthCallbacks {

    private final RequestTokenCall owner;

    TokenCallback(RequestTokenCall requestTokenCall) {
        this.owner = requestTokenCall;
    }

    @Override
    public final void onToken(String token) {
        if (token != null) {
            owner.setResult(new AuthResult(token));
            return;
        }
        owner.setResult(AuthServiceCall.failureResult(new Status(3006)));
    }
}
