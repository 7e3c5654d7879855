/*
 * Stand-in for the Intercom messenger SDK (io.intercom.android:intercom-sdk), a support-chat
 * service that isn't rebuilt here. It keeps who is registered; the messenger has nothing to show.
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private String userHash;
    private Registration registration;

    public static Intercom client() {
        return CLIENT;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void logout() {
        registration = null;
        userHash = null;
    }

    public void displayMessenger() {
    }
}
