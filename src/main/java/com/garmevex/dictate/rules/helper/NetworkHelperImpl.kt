/*
 * Reports the device's connectivity through the NetworkHelper interface, reading the active
 * network from ConnectivityManager and the radio type from TelephonyManager on every call, with
 * nothing cached between calls. getType is the basis for isConnected and getStringType, while
 * mobile connections are graded by getNetworkClass. That method first calls a TelephonyManager
 * method named getNetworkClass through reflection and falls back to its own table of network types
 * only when that call throws.
 */
package com.garmevex.dictate.rules.helper

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class NetworkHelperImpl(val context: Context) : NetworkHelper {

    companion object {
        /**
         * Returned by getType when no active network is connected; isConnected compares against
         * it, and the class codes below are what the fallback table in getNetworkClass produces.
         */
        const val TYPE_NONE = -1
        const val NETWORK_CLASS_UNKNOWN = 0
        const val NETWORK_CLASS_2_G = 1
        const val NETWORK_CLASS_3_G = 2
        const val NETWORK_CLASS_4_G = 3
    }

    /**
     * activeNetworkInfo is null when there is no active network, so every caller checks for null
     * before reading isConnected or type.
     */
    @SuppressLint("MissingPermission")
    private fun getInfo(): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo

    /**
     * Radio technology code, one of the TelephonyManager NETWORK_TYPE_ constants; it is read only
     * after the connection has been found to be mobile.
     */
    private fun getNetworkType(): Int =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .networkType

    /**
     * Calls getNetworkClass as a static method (null receiver) with the int network type and casts
     * the result to Int; any failure to find, open up or invoke it, or to cast the result, is
     * thrown on to getNetworkClass.
     */
    private fun getNetworkClassReflect(networkType: Int): Int {
        val networkClass = TelephonyManager::class.java.getDeclaredMethod(
            "getNetworkClass",
            Int::class.javaPrimitiveType
        )
        // Makes the method callable even if it is not public.
        if (!networkClass.isAccessible) {
            networkClass.isAccessible = true
        }
        return networkClass.invoke(null, networkType) as Int
    }

    /**
     * Maps a TelephonyManager network type to a network class, using the reflective result when
     * that call succeeds and the table below only when it throws.
     */
    fun getNetworkClass(networkType: Int): Int {

        return try {
            getNetworkClassReflect(networkType)
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback table: for example NETWORK_TYPE_EDGE gives NETWORK_CLASS_2_G, HSPA gives
            // NETWORK_CLASS_3_G and LTE gives NETWORK_CLASS_4_G; any unlisted type returns
            // NETWORK_CLASS_UNKNOWN.
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_CLASS_2_G

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_CLASS_3_G

                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN -> NETWORK_CLASS_4_G

                else -> return NETWORK_CLASS_UNKNOWN
            }
        }
    }

    override fun isConnected(): Boolean {
        return getType() != TYPE_NONE
    }

    override fun getType(): Int {
        val info = getInfo()
        // Only a network that is actually connected reports its type, so a connecting or suspended
        // network counts as TYPE_NONE.
        return if (info != null && info.isConnected) info.type else TYPE_NONE
    }

    override fun getStringType(): String? {
        return when (getType()) {
            ConnectivityManager.TYPE_MOBILE -> {
                when (getNetworkClass(getNetworkType())) {
                    // An unknown class is labelled as 2G, and 3G and 4G share one label, so
                    // callers only see the split between 2G and 3G-or-faster.
                    NETWORK_CLASS_UNKNOWN -> "Mobile 2G"
                    NETWORK_CLASS_2_G -> "Mobile 2G"
                    NETWORK_CLASS_3_G -> "Mobile 3G/4G"
                    NETWORK_CLASS_4_G -> "Mobile 3G/4G"
                    else -> "Mobile"
                }
            }
            ConnectivityManager.TYPE_WIFI -> "Wifi"
            ConnectivityManager.TYPE_WIMAX -> "WiMax"
            ConnectivityManager.TYPE_ETHERNET -> "Ethernet"
            else -> "None"
        }
    }

    override fun isMobileConnection(): Boolean {
        val info = getInfo()
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }

    override fun isWifiConnection(): Boolean {
        val info = getInfo()
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Fast means Wi-Fi, Ethernet, or mobile in the 3G or 4G class; WiMax, mobile in the 2G or
     * unknown class, and no connection all return false.
     */
    override fun isConnectionFast(): Boolean {
        val info = getInfo()
        if (info != null && info.isConnected) {
            // Wifi or Ethernet are fast.
            val type = info.type
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                return true
            }

            // Check for Mobile network type.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                val networkClass = getNetworkClass(getNetworkType())
                if (networkClass == NETWORK_CLASS_3_G || networkClass == NETWORK_CLASS_4_G)
                    return true
            }
        }
        return false
    }

}
