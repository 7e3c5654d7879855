/*
 * Turns phone call state broadcasts into EventBridgeListener callbacks. No callback arrives before
 * register is called, and unregister on the same Context ends them. Both methods log failures
 * instead of throwing.
 */
package support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

/**
 * Passes the phone's call state broadcasts on to the listener: ringing or an off-hook call
 * interrupt the recording, idle ends the interruption.
 */
class EventBridge(private val listener: EventBridgeListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra, or any other state, matches no branch, so nothing is called.
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK -> listener.onPhoneRinging()
            TelephonyManager.EXTRA_STATE_IDLE -> listener.onPhoneStopped()
        }
    }

    fun register(context: Context) {
        try {
            context.registerReceiver(this, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        } catch (e: Exception) {
            // If no emitter is set, the failure is dropped silently.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    fun unregister(context: Context) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // this catch keeps a repeated unregister from crashing.
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}
