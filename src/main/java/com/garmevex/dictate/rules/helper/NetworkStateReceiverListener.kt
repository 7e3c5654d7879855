package com.garmevex.dictate.rules.helper

/**
 * Told by NetworkStateReceiver whether the device has a connection.
 */
interface NetworkStateReceiverListener {
    fun networkAvailable()
    fun networkUnavailable()
}
