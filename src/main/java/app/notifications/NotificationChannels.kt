/*
 * Creates or refreshes Android 8+ notification channels for six fixed channel ids, mapping each
 * one to a localized name, a description and an importance level. Callers run it before posting so
 * that the channel exists. On older releases it does nothing, because channels do not exist there.
 * A new channel gets private lock-screen visibility. The recording-stopped channel also gets an
 * alarm sound, a red light and vibration when experimental settings are on. An existing channel
 * only has its name and description refreshed, so its importance and sound stay as first created.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import com.garmevex.speech.write.R
import app.util.UserSettingsQueries

/**
 * Registers a new notification channel, or refreshes the name and description of an existing one
 * @param context Activity / Application / Service Context
 * @param type Channel Id
 */
@SuppressLint("NewApi")
fun ensureChannel(context: Context, type: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // If the service is not a NotificationManager, the function returns quietly and no channel
        // is made.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        // Get channel information based on type
        val name: String = when (type) {
            "com.garmevex.notifications.sync" -> context.resources.getString(R.string.sync_service_channel)
            "com.garmevex.notifications.monitor" -> context.resources.getString(R.string.monitor_service)
            "com.garmevex.notifications.recorder.stopped" -> context.resources.getString(R.string.recorder_status_service_channel)
            "com.garmevex.notifications.upload" -> context.resources.getString(R.string.recorder_service_channel)
            "com.garmevex.notifications.recorder" -> context.resources.getString(R.string.upload_service_channel)
            "com.garmevex.notification.default" -> context.resources.getString(R.string.service_notification_channel)
            else -> throw IllegalArgumentException("Type for $type not found, aborting")
        }
        // Like the name table, this one throws IllegalArgumentException for any id outside the six
        // known ones, and nothing here catches it, so callers get the exception.
        val description: String = when(type) {
            "com.garmevex.notifications.sync" -> context.resources.getString(R.string.sync_service_channel_desc)
            "com.garmevex.notifications.monitor" -> context.resources.getString(R.string.service_monitor_desc)
            "com.garmevex.notifications.recorder.stopped" -> context.resources.getString(R.string.recorder_status_service_channel_desc)
            "com.garmevex.notifications.upload" -> context.resources.getString(R.string.recorder_service_channel_desc)
            "com.garmevex.notifications.recorder" -> context.resources.getString(R.string.upload_service_channel_desc)
            "com.garmevex.notification.default" -> context.resources.getString(R.string.service_notification_channel_desc)
            else -> throw IllegalArgumentException("Type for $type not found, aborting")
        }
        // With IMPORTANCE_NONE the sync channel's notifications are not shown, and the MIN
        // channels post without sound or status-bar prominence. The recording-stopped channel, at
        // HIGH, can play sound and peek on screen.
        val importance: Int = when(type) {
            "com.garmevex.notifications.sync" -> NotificationManager.IMPORTANCE_NONE
            "com.garmevex.notifications.monitor" -> NotificationManager.IMPORTANCE_MIN
            "com.garmevex.notifications.recorder.stopped" -> NotificationManager.IMPORTANCE_HIGH
            "com.garmevex.notifications.upload" -> NotificationManager.IMPORTANCE_MIN
            "com.garmevex.notifications.recorder" -> NotificationManager.IMPORTANCE_MIN
            "com.garmevex.notification.default" -> NotificationManager.IMPORTANCE_DEFAULT
            else -> throw IllegalArgumentException("Type for $type not found, aborting")
        }

        // check if there is a previous channel created
        val mChannel = notificationManager.getNotificationChannel(type)
        if (mChannel == null) {
            val mChannel = NotificationChannel(type, name, importance)
            // Private visibility shows the notification on a secure lock screen but hides its
            // content.
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            mChannel.description = description
            // The alarm sound, light and vibration are set only here, at creation, so changing the
            // experimental setting later does not alter a channel that already exists.
            if (type == "com.garmevex.notifications.recorder.stopped" && UserSettingsQueries.isExperimentalEnabled()) {
                // Builds an android.resource URI that points at the raw alarm sound by its
                // resource id in this package.
                val uri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.alarm
                )
                mChannel.lightColor = Color.RED
                mChannel.enableLights(true)
                mChannel.setSound(uri, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
                // Timings are in milliseconds: no delay, then three 100 ms pulses separated by 100
                // ms pauses.
                mChannel.vibrationPattern = longArrayOf(0, 100, 100, 100, 100, 100)
            }
            notificationManager.createNotificationChannel(mChannel)
        } else {
            if (mChannel.name != name) {
                mChannel.name = name
            }
            if (mChannel.description != description) {
                mChannel.description = description
            }
            // Creating a channel with an existing id updates the stored name and description
            // rather than adding a second channel.
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}

/** The same, as NotificationChannels.ensureChannel(context, type). */
object NotificationChannels { fun ensureChannel(context: Context, type: String) = app.notifications.ensureChannel(context, type) }
