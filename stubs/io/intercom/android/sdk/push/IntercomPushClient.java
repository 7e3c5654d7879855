/*
 * Stand-in for the Intercom SDK's push client (see io.intercom.android.sdk.Intercom): tells
 * Intercom's own pushes, which carry the "intercom_push_type" key, from the app's.
 */
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {

    public boolean isIntercomPush(Map<String, String> data) {
        return data.containsKey("intercom_push_type");
    }

    public void handlePush(Application application, Map<String, String> data) {
    }

    public void sendTokenToIntercom(Application application, String token) {
    }
}
