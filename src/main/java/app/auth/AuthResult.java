package app.auth;

import com.google.android.gms.common.api.Status;

import h4.u_2;

/**
 * Holds either a token with Status.k, or a given status with a null token.
 */
public final class AuthResult implements b4.a_2.a_3 {

    private String token;
    private Status status;

    public AuthResult(String token) {
        this.token = u_2.k(token);
        status = Status.k;
    }

    @Override
    public final Status f1() {
        return status;
    }

    @Override
    public final String v0() {
        return token;
    }

    public AuthResult(Status status) {
        this.status = u_2.k(status);
    }
}
