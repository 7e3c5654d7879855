/*
 * Posts a general-purpose notification on the default channel, first making sure that channel
 * exists, under the same tag the other notification helpers use. The notification id is the hash
 * of messageId, so posting again with the same messageId replaces the earlier notification instead
 * of adding another.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.speech.write.R

@SuppressLint("InlinedApi")
fun showMessage(
    context: Context,
    messageId: String,
    title: String,
    message: String,
    playSound: Boolean,
    icon: Int = -1
) {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    ensureChannel(context, "com.garmevex.notification.default")
    val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "com.garmevex.notification.default")
    mBuilder.setContentTitle(title)
    mBuilder.setContentText(message)
    mBuilder.setAutoCancel(true)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        mBuilder.setPriority(Notification.PRIORITY_MAX)
    }
    if (playSound) {
        mBuilder.setVibrate(longArrayOf(1000, 500))
    }
    try {
        mBuilder.setSmallIcon(R.drawable.ic_cloud_upload_24dp)
        // -1 means no caller icon, so the cloud icon set above stays; any other value replaces it.
        if (icon != -1) {
            mBuilder.setSmallIcon(icon)
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
    }
    // Equal messageId strings always reach the same id, and different strings with equal hashCode
    // values also overwrite each other.
    notificationManager.notify("com.garmevex.dictate", messageId.hashCode(), mBuilder.build())
}
