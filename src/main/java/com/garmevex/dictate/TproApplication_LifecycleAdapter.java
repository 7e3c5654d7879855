/*
 * Routes lifecycle events from an owner to the application object: a start event calls
 * onMoveToForeground, a stop event calls onMoveToBackground, and every other event is ignored.
 */
package com.garmevex.dictate;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TproApplication_LifecycleAdapter implements GeneratedAdapter {

    /**
     * Held for the adapter's whole life, so both callbacks always go to the object passed in at
     * construction.
     */
    final TproApplication application;

    TproApplication_LifecycleAdapter(TproApplication tproApplication) {
        this.application = tproApplication;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean isLogged, MethodCallsLogger methodCallsLogger) {
        boolean _hasLogger = methodCallsLogger != null;
        // Callbacks run only when isLogged is false; with it true the method does nothing.
        if (!isLogged) {
            if (event == Lifecycle.Event.ON_START) {
                // With no logger the callback runs at once; with one, it runs only if approveCall
                // agrees.
                if (!_hasLogger || methodCallsLogger.approveCall("onMoveToForeground", 1)) {
                    this.application.onMoveToForeground();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                if (!_hasLogger || methodCallsLogger.approveCall("onMoveToBackground", 1)) {
                    this.application.onMoveToBackground();
                }
            }
        }
    }
}
