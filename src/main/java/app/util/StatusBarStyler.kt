/*
 * Chooses a status bar color and icon style for an activity and applies them to its window. The
 * style comes from the current navigation destination's id, and some entries vary further by
 * feature checks. Without a destination, caller-supplied values are used when both are given,
 * otherwise a default style. The chosen style first sets or clears the light-status-bar flag and
 * then sets the bar color.
 */
package app.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.navigation.NavDestination
import com.garmevex.dictate.ui.activity.BaseBindingActivity
import com.garmevex.speech.write.R

// Each check tells whether "speechWrite" is among the ids of the listed app features.
private fun resolveStyle(destination: NavDestination): StatusBarStyle {
    // Ids not listed here fall to defaultStyle, so this never returns null and fallbackStyle is
    // only reached when the destination itself is null.
    return when (destination.id) {
        R.id.recorderFragment -> {
            // Checks run top to bottom and the first match wins; the else color applies when none
            // matches. lightStatus stays false whatever color is chosen.
            val statusColor = when {
                "speechWrite" in arrayOf(AppFeature.SSC).map { it.id } -> R.color.recoveryButtonTextColor
                "speechWrite" in arrayOf(AppFeature.BEACON).map { it.id } -> R.color.timelineGridColor
                "speechWrite" in arrayOf(AppFeature.SPEECH_WRITE).map { it.id } -> R.color.timelineBackground
                "speechWrite" in arrayOf(AppFeature.CAPPAGH).map { it.id } -> R.color.recorderBackground
                else -> R.color.colorPrimaryDark
            }
            StatusBarStyle(statusColor, false)
        }
        R.id.signatureFragment -> StatusBarStyle(R.color.colorBackgroundSecondary, true)
        R.id.contactMailFragment -> StatusBarStyle(R.color.white, true)
        R.id.registerSecurityPinFragment -> {
            val statusColor = when {
                "speechWrite" in arrayOf(AppFeature.BEACON).map { it.id } -> R.color.playAccentDarkColor
                "speechWrite" in arrayOf(AppFeature.GALWAY_CLINIC).map { it.id } -> R.color.colorPrimaryDark
                "speechWrite" in arrayOf(AppFeature.SPEECH_WRITE).map { it.id } -> R.color.timelineBackground
                "speechWrite" in arrayOf(AppFeature.CAPPAGH).map { it.id } -> R.color.timelineBackground
                else -> R.color.colorAuthTopGradient
            }
            StatusBarStyle(statusColor, false)
        }
        R.id.authFragment -> {
            // The listed features get the bottom-gradient color with lightStatus false; every
            // other case gets white with lightStatus true.
            if ("speechWrite" in arrayOf(
                    AppFeature.DICTATE,
                    AppFeature.STAT,
                    AppFeature.ASDON,
                    AppFeature.CAPPAGH,
                    AppFeature.SYBERSCRIBE
                ).map { it.id }
            )
                StatusBarStyle(R.color.colorAuthBottomGradient, false)
            else
                StatusBarStyle(android.R.color.white, true)
        }
        else -> defaultStyle()
    }
}

/**
 * Returns null unless both arguments are given, so the caller falls through to defaultStyle. When
 * the feature check matches, lightStatus is forced to true and isBackgroundLight is ignored.
 */
private fun fallbackStyle(
    statusColorRes: Int?,
    isBackgroundLight: Boolean?
): StatusBarStyle? {
    if (statusColorRes == null || isBackgroundLight == null) {
        return null
    }
    return when {
        "speechWrite" in arrayOf(AppFeature.BEACON, AppFeature.SPEECH_WRITE, AppFeature.CAPPAGH).map { it.id } ->
            StatusBarStyle(statusColorRes, true)
        else -> StatusBarStyle(statusColorRes, isBackgroundLight)
    }
}

/**
 * Branch order matters: the three-feature check is tested before ASDON, and anything else gets the
 * dark primary color with lightStatus false.
 */
private fun defaultStyle(): StatusBarStyle {
    return when {
        "speechWrite" in arrayOf(AppFeature.BEACON, AppFeature.SPEECH_WRITE, AppFeature.CAPPAGH).map { it.id } ->
            StatusBarStyle(R.color.colorBackgroundSecondary, true)
        "speechWrite" in arrayOf(AppFeature.ASDON).map { it.id } -> StatusBarStyle(R.color.playAccentDarkColor, false)
        else -> StatusBarStyle(R.color.colorPrimaryDark, false)
    }
}

/**
 * Forwards to the extension function with the same defaults, so both call forms give identical
 * results.
 */
object StatusBarStyler {
    fun applyStatusBar(activity: BaseBindingActivity<*>, destination: NavDestination?, statusColorRes: Int? = null, isBackgroundLight: Boolean? = null) =
        activity.applyStatusBar(destination, statusColorRes, isBackgroundLight)
}

fun BaseBindingActivity<*>.applyStatusBar(
    destination: NavDestination?,
    statusColorRes: Int? = null,
    isBackgroundLight: Boolean? = null
) {
    // Example: with a null destination, a set statusColorRes and a null isBackgroundLight,
    // fallbackStyle returns null, so defaultStyle is used.
    val style = destination?.let { resolveStyle(it) }
        ?: fallbackStyle(statusColorRes, isBackgroundLight)
        ?: defaultStyle()
    // The light-status-bar flag only exists from API 23, so older devices only get the color
    // change.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val flags = window.decorView.systemUiVisibility
        if (style.lightStatus) {
            window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else if (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0) {
            window.decorView.systemUiVisibility =
                flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
    if (style.statusColor == null) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    } else {
        // The window must draw system bar backgrounds for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A caller-supplied statusColorRes is written as the color even when the style came from a
        // destination, so it takes precedence over the style's resource.
        if (statusColorRes != null) {
            window.statusBarColor = statusColorRes
        } else {
            window.statusBarColor = ContextCompat.getColor(this, style.statusColor)
        }
    }
}
