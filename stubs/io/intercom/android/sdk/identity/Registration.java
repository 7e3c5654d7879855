/*
 * Stand-in for the Intercom SDK's Registration (see io.intercom.android.sdk.Intercom): the identity
 * of a registered user.
 */
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }
}
