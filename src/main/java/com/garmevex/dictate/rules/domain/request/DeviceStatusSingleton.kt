/*
 * Holds one process-wide, mutable device status, starting at UNKNOWN.
 */
package com.garmevex.dictate.rules.domain.request

internal object DeviceStatusSingleton {
    var deviceStatus = DeviceStatus.UNKNOWN
}
