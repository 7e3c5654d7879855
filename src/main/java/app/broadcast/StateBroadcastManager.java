/*
 * Keeps a broadcast receiver registered only while something wants updates, meaning either the
 * listening flag is set or the listener set is non-empty. updateReceiver reconciles registration
 * with that demand. Subclasses parse intents in onReceive and push states to listeners through
 * dispatch.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.common.RecorderInjector;
import app.common.StateSource;

public abstract class StateBroadcastManager<StateT> {

    protected final Set<StateListener<StateT>> listeners = new HashSet<>();

    private final Context context;
    private final IntentFilter filter;
    protected final StateSource source;

    private StateReceiver receiver = null;
    private volatile boolean listening = false;

    protected StateBroadcastManager(StateSource source, IntentFilter intentFilter, Context context) {
        this.source = source;
        this.filter = intentFilter;
        this.context = RecorderInjector.wrap(context);
    }

    protected abstract void onReceive(Context context, Intent intent);

    /**
     * Registers on the first demand and unregisters once both sources of demand are gone. Repeated
     * calls therefore never register or unregister twice.
     */
    private final void updateReceiver() {
        if ((this.listening || !this.listeners.isEmpty()) && this.receiver == null) {
            this.receiver = new StateReceiver(this, null);
            this.context.registerReceiver(this.receiver, this.filter);
        }
        if (!this.listening && this.listeners.isEmpty() && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public final synchronized void setListening(boolean listening) {
        this.listening = listening;
        updateReceiver();
    }

    public final synchronized void dispatch(StateT stateT) {
        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without a ConcurrentModificationException.
        Iterator listeners = new HashSet<>(this.listeners).iterator();
        while (listeners.hasNext()) {
            ((StateListener) listeners.next()).onStateChanged(stateT);
        }
    }

    public final synchronized boolean isReceiving() {
        return this.receiver != null;
    }
}
