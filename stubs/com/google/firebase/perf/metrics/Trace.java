/*
 * Stand-in for Firebase Performance Monitoring's Trace (see FirebasePerformance): measures the time
 * between start and stop and logs it.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private final String name;
    private long startNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos < 0) return;
        Log.d("FirebasePerformance", name + ": " + (System.nanoTime() - startNanos) / 1_000_000 + " ms");
        startNanos = -1;
    }
}
