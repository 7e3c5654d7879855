/*
 * Stand-in for the Intercom messenger SDK (io.intercom.android:intercom-sdk), a support-chat
 * service that isn't rebuilt here. It keeps who is registered and the user hash it was given, and
 * whether the messenger is showing (it has nothing to show).
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    private String userHash;
    private Registration registration;
    private boolean messengerVisible;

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
        messengerVisible = false;
    }

    public void displayMessenger() {
        messengerVisible = true;
    }

    public String getUserHash() {
        return userHash;
    }

    public boolean isMessengerVisible() {
        return messengerVisible;
    }
}
