package com.garmevex.dictate.rules.helper

/**
 * The device's network state, as [NetworkHelperImpl] reads it.
 */
interface NetworkHelper {
    fun isConnected(): Boolean
    fun getType(): Int
    fun getStringType(): String?
    fun isMobileConnection(): Boolean
    fun isWifiConnection(): Boolean
    fun isConnectionFast(): Boolean
}
