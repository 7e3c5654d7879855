/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), an analytics
 * service whose real package needs a configured Firebase project and its remote services.
 * It hands out traces that measure what the app times; nothing leaves the process.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
