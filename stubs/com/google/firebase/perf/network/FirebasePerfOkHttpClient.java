/*
 * Stand-in for Firebase Performance Monitoring's OkHttp instrumentation (see FirebasePerformance):
 * runs the call and times it.
 */
package com.google.firebase.perf.network;

import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        Trace trace = new Trace(call.request().method() + " " + call.request().url().encodedPath());
        trace.start();
        try {
            return call.execute();
        } finally {
            trace.stop();
        }
    }
}
