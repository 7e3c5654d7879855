/*
 * Stand-in for Firebase Performance Monitoring's URLConnection instrumentation (see
 * FirebasePerformance): hands back the connection itself.
 */
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static Object instrument(URLConnection connection) {
        return connection;
    }
}
