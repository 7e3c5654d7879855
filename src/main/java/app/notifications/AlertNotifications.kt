package app.notifications

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.speech.write.R

/**
 * Alerts the user with a title and a message on the recorder status channel.
 */
object AlertNotifications {

    fun show(context: Context, titleRes: Int, messageRes: Int) {
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            ensureChannel(context, "com.garmevex.notifications.recorder.stopped")
            val builder = NotificationCompat.Builder(context, "com.garmevex.notifications.recorder.stopped")
                .setSmallIcon(R.mipmap.status_bar_logo)
                .setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(messageRes))
                .setAutoCancel(true)
            // Id 6 keeps one alert at a time; a newer one replaces it.
            notificationManager.notify("com.garmevex.dictate", 6, builder.build())
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}
