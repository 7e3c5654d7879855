/*
 * Thin wrappers over Firebase Analytics and Crashlytics for logging events, screen views and the
 * user id; the analytics calls are skipped when no context or activity is given.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AnalyticsHelper {

fun logAnalyticsEvent(
    context: Context?,
    action: String,
    bundle: Bundle? = null
) {
    if (context != null) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(action, bundle)
    }
}

/**
 * Crashlytics takes the id as a string, so the int is converted first.
 */
fun setCrashlyticsUserId(userId: Int) {
    FirebaseCrashlytics.getInstance().setUserId(userId.toString())
}

/**
 * Returns null when activity is null and Unit once the screen has been tracked, so callers can
 * tell whether anything was logged.
 */
fun logScreenView(activity: Activity?, screenName: String): Unit? {
    if (activity == null) return null

    trackScreen(activity, screenName)
    return Unit
}

fun trackScreen(activity: Activity, screenName: String) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    firebaseAnalytics.setCurrentScreen(activity, screenName, null)
}
}
