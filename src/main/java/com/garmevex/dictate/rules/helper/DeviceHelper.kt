/*
 * Builds a device name from manufacturer and model, skipping the manufacturer when the model
 * already includes it.
 */
package com.garmevex.dictate.rules.helper

import android.os.Build

fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER ?: "Unknown manufacturer" //Samsung
    val model = Build.MODEL ?: "Unknown model" //SM-T835
    return if (model.contains(manufacturer)) model.capitalize() else "${manufacturer.capitalize()} $model".trim() //"Samsung SM-T835"
}
