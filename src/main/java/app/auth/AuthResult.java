package app.auth;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Holds either a token with Status.RESULT_SUCCESS, or a given status with a null token.
 */
public final class AuthResult implements b4.a_2.a_3 {

    private String token;
    private Status status;

    public AuthResult(String token) {
        this.token = Preconditions.checkNotNull(token);
        status = Status.RESULT_SUCCESS;
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final String v0() {
        return token;
    }

    public AuthResult(Status status) {
        this.status = Preconditions.checkNotNull(status);
    }
}
