package duration

import java.util.Locale

/**
 * A duration in whole seconds as m:ss, or h:mm:ss from one hour on.
 */
fun Long.formatDuration(): String {
    val total = if (this < 0) 0 else this
    val hours = total / 3600
    val minutes = total % 3600 / 60
    val seconds = total % 60
    return if (hours > 0) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%d:%02d", minutes, seconds)
    }
}

/**
 * A total length in seconds, rounded to the nearest second, in the same form as formatDuration.
 */
fun Double.formatTotalDuration(): String = Math.round(this).formatDuration()
