package com.garmevex.dictate.rules.domain.model

/**
 * How long subject history is kept (UserSettings.patientHistoryDeleteSeconds and
 * patientHistoryDeleteResetMidnight): entries older than seconds are deleted, the limit moved back to
 * its midnight when midnight is set.
 */
data class SubjectHistorySettings(val seconds: Int, val midnight: Boolean) {
    /** History entries are kept and cleared by a rule: after some seconds or at midnight. */
    fun enabled(): Boolean = seconds > 0 || midnight
}
