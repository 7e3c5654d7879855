package com.garmevex.dictate.rules.domain.repository

/**
 * Limits for cleaning up old whisper logs (logCleanupSettings): whether cleanup runs, how many old
 * logs are kept before all are dropped, the description length above which a log may be dropped, and
 * after how many days a log counts as old.
 */
data class CleanupSettings(
    val enabled: Boolean,
    val maxLogSize: Int,
    val maxLogLength: Int,
    val daysOffset: Int,
)
