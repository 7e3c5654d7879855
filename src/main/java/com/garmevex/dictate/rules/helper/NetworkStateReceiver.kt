/*
 * Turns connectivity broadcasts into networkAvailable or networkUnavailable callbacks for every
 * registered listener. The connected flag persists between broadcasts: each handled broadcast
 * updates it when the state is clear and then notifies all listeners of the current value.
 */
package com.garmevex.dictate.rules.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkStateReceiver : BroadcastReceiver() {

    /**
     * Callers add and remove listeners directly; each one is notified on every handled broadcast,
     * even when the state did not change.
     */
    val listeners = mutableListOf<NetworkStateReceiverListener>()
    /**
     * Starts false and is left unchanged when a broadcast shows no connected network but does not
     * set EXTRA_NO_CONNECTIVITY.
     */
    private var connected: Boolean = false

    private fun notifyState(listener: NetworkStateReceiverListener?) {
        if(connected)
            listener?.networkAvailable()
        else
            listener?.networkUnavailable()
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent?) {
        // A broadcast without extras is ignored entirely, so no listener hears about it.
        if (intent == null || intent.extras == null)
            return

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val ni = connectivityManager?.activeNetworkInfo

        // A missing active network counts as lost connectivity when the broadcast says so.
        if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
            connected = true
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            connected = false
        }

        for (listener in listeners) {
            notifyState(listener)
        }
    }
}
