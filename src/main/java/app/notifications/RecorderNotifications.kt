/*
 * Posts, updates and removes the recorder and upload notifications under one shared tag with fixed
 * ids. Id 5 is for a stopped recording. Id 3 is shared by upload progress, upload success and
 * upload error, so each of these replaces whichever one is showing. Each posting function first
 * makes sure its channel exists through ensureChannel and then builds with NotificationCompat.
 * Failures inside the posting blocks are caught and passed to LoggerDelegate.emitter when it is
 * set. updateUploadProgress returns the builder it was given, so the caller can pass it back for
 * later updates.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.speech.write.R
import app.util.UserSettingsQueries

/**
 * The tag must match the one used when posting, or cancel finds nothing. Without a
 * NotificationManager this does nothing.
 */
fun cancelNotification(context: Context, notificationId: Int) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    notificationManager?.cancel("com.garmevex.dictate", notificationId)
}

@SuppressLint("InlinedApi")
fun showRecordingStopped(context: Context, reason: RecordStopReason) {
    try {
        // Returns without posting when the notification service is unavailable.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        ensureChannel(context, "com.garmevex.notifications.recorder.stopped")
        val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "com.garmevex.notifications.recorder.stopped")
        mBuilder.setChannelId("com.garmevex.notifications.recorder.stopped")
        mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
        val title = context.resources.getString((R.string.record_stopped))
        // PHONE_CALL gets its own text, and every other reason, currently UNKNOWN, gets the system
        // text.
        val text = when(reason) {
            RecordStopReason.PHONE_CALL -> context.resources.getString(R.string.record_stopped_call_reason)
            else -> context.resources.getString(R.string.record_stopped_system_reason)
        }
        mBuilder.setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.status_bar_logo)
            .setAutoCancel(true)
        // Before Android 8 there are no channels, so the alarm sound, red light and vibration that
        // the channel would carry go on the notification itself, again only with experimental
        // settings on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && UserSettingsQueries.isExperimentalEnabled()) {
            val uri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.alarm
                    )
            // The light blinks red 500 ms on and 2000 ms off, and the vibration matches the
            // channel's pattern.
            mBuilder.setVibrate(longArrayOf(0, 100, 100, 100, 100, 100))
                        .setLights(Color.RED, 500, 2000)
                        .setSound(uri)
        }
        // Priority only matters below Android 8; from Android 8 on, the channel's importance
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        } else {
            mBuilder.setPriority(Notification.PRIORITY_MAX)
        }
        val stopIntent = Intent(context, com.garmevex.dictate.ui.activity.HomeActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and removes the
        // activities above it, instead of stacking a new instance.
        stopIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_IMMUTABLE exists from Android 6 on, so older releases pass no flags.
        mBuilder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                stopIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )
        ) /*Notification Intent on click*/
        // With the fixed id 5, a new stop notice replaces the previous one.
        notificationManager.notify("com.garmevex.dictate", 5, mBuilder.build())
    }
    catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

@SuppressLint("InlinedApi")
fun showUploadsDone(context: Context, count: Int) {
    // A zero or negative count clears slot 3. That slot may hold a progress or error notification,
    // not only an earlier success notice.
    if(count <= 0) {
        cancelNotification(context, 3)
    } else {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            // ensureChannel returns Unit; let only runs it before the builder is made. The builder
            // then gets its channel id through setChannelId instead of the constructor.
            val mBuilder = ensureChannel(context, "com.garmevex.notifications.recorder")
                .let {
                    NotificationCompat.Builder(context)
                }
                        .setChannelId("com.garmevex.notifications.recorder")
            mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
                       .setAutoCancel(true)
                       .setContentIntent(PendingIntent.getActivity(
                           context,
                           0,
                           Intent(),
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                       ))
                       .setColor(ContextCompat.getColor(context, R.color.colorAccentQuaternary))
            // If setting the check icon throws, the error is reported and the status-bar logo is
            // used instead.
            try {
                mBuilder.setSmallIcon(R.drawable.ic_check_circle_white_24dp)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                mBuilder.setSmallIcon(R.mipmap.status_bar_logo)
            }
            // count both picks the plural form and fills the format argument: for 3, the form for
            // 3 is chosen and 3 is inserted.
            val text = context.resources
                .getQuantityString(R.plurals.task_uploaded_multi, count, count)
            mBuilder.setContentTitle(text)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
            } else {
                mBuilder.setPriority(Notification.PRIORITY_MAX)
            }
            // Id 3 replaces any progress or error notice still showing.
            notificationManager.notify("com.garmevex.dictate", 3, mBuilder.build())
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}

@SuppressLint("InlinedApi")
fun showUploadError(context: Context, id: Int, uuid: String) {
    try {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val mBuilder = ensureChannel(context, "com.garmevex.notifications.recorder")
            .let {
                NotificationCompat.Builder(context)
            }
                    .setChannelId("com.garmevex.notifications.recorder")
        mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
                   .setAutoCancel(true)
        // The retry action starts RecorderUploadService with action AddUpload and the task's uuid
        // as an extra.
        val tryIntent = Intent(context, RecorderUploadService::class.java)
        tryIntent.action = "AddUpload"
        tryIntent.putExtra("uuid", uuid)
        // id is the request code for both PendingIntents. Since PendingIntents are matched without
        // comparing extras, distinct ids keep one error's uuid from being served by another
        // error's existing PendingIntent.
        val tryPendingIntent =
            PendingIntent.getService(context, id, tryIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val openIntent = Intent(context, com.garmevex.dictate.ui.activity.HomeActivity::class.java)
        openIntent.putExtra("uuid", uuid)
        val openPendingIntent =
            PendingIntent.getActivity(context, id, openIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccentSecondary))
        mBuilder.setContentTitle(context.resources.getString(R.string.task_upload_error))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        } else {
            mBuilder.setPriority(Notification.PRIORITY_MAX)
        }
        try {
            mBuilder.setSmallIcon(R.drawable.ic_error_white_24dp)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            mBuilder.setSmallIcon(R.mipmap.status_bar_logo)
        }
        // If adding the retry action throws, the fallback keeps the retry label but opens
        // HomeActivity with the uuid instead of starting the service.
        try {
            mBuilder.addAction(
                    R.drawable.ic_refresh_gray_24dp,
                    context.getString(R.string.try_again),
                    tryPendingIntent
                )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            mBuilder.addAction(
                    0,
                    context.getString(R.string.try_again),
                    openPendingIntent
                )
        }
        // The second action opens HomeActivity with the uuid; if adding it throws, it is added
        // again without an icon.
        try {
            mBuilder.addAction(
                    R.drawable.ic_open_app_24dp,
                    context.getString(R.string.open_tpro_app),
                    openPendingIntent
                )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            mBuilder.addAction(
                    0,
                    context.getString(R.string.open_tpro_app),
                    openPendingIntent
                )
        }
        // Shares id 3 with progress and success, so an error replaces whichever of those is
        // showing.
        notificationManager.notify("com.garmevex.dictate", 3, mBuilder.build())
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Refreshes the ongoing upload notification in slot 3 using the caller's builder. It returns that
 * same builder, even after a failure, so the next call can reuse it.
 */
@SuppressLint("InlinedApi")
fun updateUploadProgress(context: Context, builder: NotificationCompat.Builder, progress: Int, queued: Boolean): NotificationCompat.Builder {
    try {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return builder
        ensureChannel(context, "com.garmevex.notifications.recorder")
        builder.setChannelId("com.garmevex.notifications.recorder")
        builder.setVisibility(Notification.VISIBILITY_PRIVATE)
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
        val title = context.resources.getString(R.string.task_upload_progress)
        val message = context.resources.getString(R.string.task_being_upload)
        // queued chooses between the waiting and preparing texts, which are shown when no
        // percentage applies.
        var details =
            context.resources.getString(if(queued) R.string.waiting_upload else R.string.preparing_upload)
        try {
            builder.setSmallIcon(R.drawable.ic_cloud_upload_24dp)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            builder.setSmallIcon(R.mipmap.status_bar_logo)
        }
        // a known percentage replaces the waiting / preparing text
        if (1 <= progress && progress < 101) {
            // The progress-title string serves as the format pattern: progress 40 yields that text
            // with 40 filled in. Values of 0, below 0 or above 100 keep the waiting or preparing
            // text.
            details = String.format(title, progress)
        }
        // The notice is ongoing and not auto-cancelled, so it stays until slot 3 is replaced or
        // cancelled.
        builder.setContentTitle(message)
            .setContentText(details)
            .setAutoCancel(false)
            .setOngoing(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX)
        }
        // The maximum is 100. Progress 0 shows an indeterminate bar, while 40 draws a bar 40%
        // full.
        builder.setProgress(
            100,
            progress,
            progress == 0
        )
        notificationManager.notify("com.garmevex.dictate", 3, builder.build())
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
    return builder
}
