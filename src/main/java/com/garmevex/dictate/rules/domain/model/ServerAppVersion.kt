package com.garmevex.dictate.rules.domain.model

/**
 * One app version the server announces: key names the app (e.g. the Android app), value is its version.
 */
data class ServerAppVersion(val key: String, val value: String)
