/*
 * Posts a one-off upload notice whose title and text come from the given string resource ids, on
 * the upload channel created first through ensureChannel. It always uses id 729 under the shared
 * tag, so a new notice replaces the previous one. On Android 8+ the channel's minimum importance
 * applies, not the priority set here.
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
fun showUploadNotification(context: Context, titleId: Int, messageId: Int) {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val mBuilder = ensureChannel(context, "com.garmevex.notifications.upload")
        .let {
            NotificationCompat.Builder(context)
        }
                .setChannelId("com.garmevex.notifications.upload")
    mBuilder.setContentTitle(context.resources.getString(titleId))
        .setContentText(context.resources.getString(messageId))
        .setAutoCancel(true)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        mBuilder.setPriority(Notification.PRIORITY_MAX)
    }
    // If the cloud icon cannot be set, the error is reported and the launcher icon is used
    // instead.
    try {
        mBuilder.setSmallIcon(R.drawable.ic_cloud_upload_24dp)
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
    }
    notificationManager.notify("com.garmevex.dictate", 729, mBuilder.build())
}
