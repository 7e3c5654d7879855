/*
 * Turns a push message's string data map into work on the device, based on its numeric "type"
 * field. dispatch reads the sender's user id and the type, queues a log entry for the receipt,
 * then picks one branch per WorkerCommand code. Each branch pulls its own keys from the map, drops
 * the message when a required key is missing or blank, and then starts a service, enqueues work or
 * schedules or cancels a job. The only state touched directly is the default Realm, read briefly
 * when a visible notification is checked against the signed-in user.
 */
package app.push

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.RemoteMessage
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.resetTask
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.logs.DeleteLogsService
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.logs.LogDatabaseService
import com.garmevex.dictate.service.logs.LogFilesService
import com.garmevex.dictate.service.logs.SendLogsService
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.EnableDebugModeService
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadJobService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService

import app.push2.WorkerCommand
import app.util.getFilesDirPath
import app.notifications.showMessage

import io.realm.Realm

import java.util.Date

import org.json.JSONArray
import org.threeten.bp.Instant

object PushDispatcher {

    /**
     * Entry point for an incoming push; remoteMessage may be null, and only the SIMPLE branch
     * reads it.
     */
    @JvmStatic
    fun dispatch(context: Context, data: Map<String, String?>, remoteMessage: RemoteMessage?) {
        // An empty map or one without "type" is ignored before anything is logged.
        if (data.isEmpty()) return
        if (!data.containsKey("type")) return

        // toInt throws on non-numeric text, and nothing here catches it, so such a message leaves
        // dispatch before any branch runs; a missing value becomes -1.
        val userId = data["userId"]?.toInt() ?: -1
        val type = data["type"]?.toInt() ?: -1

        // Logged before the type is matched, so even types with no branch leave a log entry when a
        // user id is present.
        logReceivedNotification(context, userId, type)

        when (type) {
            WorkerCommand.SIMPLE.code -> {
                val vibrate = data["vibrate"]?.toBoolean() ?: false
                // No notification block, or a null remoteMessage, means nothing is shown; a
                // missing message id is passed on as an empty string.
                remoteMessage?.notification?.let {
                    showNotification(context, vibrate, userId, remoteMessage.messageId ?: "", it)
                }
            }
            WorkerCommand.SILENT_SIMPLE_RESET.code -> {
                if (data.containsKey("fileNameOnDevice")) {
                    val fileUuid = data["fileNameOnDevice"] ?: ""
                    // toIntOrNull, so bad or missing text yields -1 instead of throwing.
                    val oldTaskId = data["oldTaskId"]?.toIntOrNull() ?: -1
                    // The value is not trimmed here, but isBlank still rejects whitespace-only
                    // names such as "  ".
                    if (!fileUuid.isBlank()) {
                        // The transfer service is started with a plain startService call before
                        // the foreground upload service is started.
                        context.startService(Intent(context, TransferService::class.java))
                        val intent = Intent(context, RecorderSimpleUploadService::class.java).apply {
                            putExtra("uuid", fileUuid)
                            putExtra("oldTaskId", oldTaskId)
                        }
                        ContextCompat.startForegroundService(context, intent)
                    }
                }
            }
            WorkerCommand.SILENT_MULTIPART_RESET.code -> {
                if (data.containsKey("fileNameOnDevice")) {
                    val fileUuid = data["fileNameOnDevice"] ?: ""
                    val silentUpload = data["silentUpload"]?.toBoolean() ?: false
                    val remix = data["remix"]?.toBoolean() ?: false
                    // The data key and the extra key are both "NotifyWebSocket", with capital
                    // letters, unlike the other keys.
                    val notifyWebSocket = data["NotifyWebSocket"]?.toBoolean() ?: false
                    if (!fileUuid.isBlank()) {
                        val oldTaskId = data["oldTaskId"]?.toIntOrNull() ?: -1
                        // The remix path passes only uuid and NotifyWebSocket; oldTaskId and
                        // silentUpload are read but only used on the other path.
                        if (remix) {
                            val intent = Intent(context, ResetMixTaskService::class.java).apply {
                                putExtra("uuid", fileUuid)
                                putExtra("NotifyWebSocket", notifyWebSocket)
                            }
                            ContextCompat.startForegroundService(context, intent)
                        } else {
                            // The task is reset synchronously, before the upload service is
                            // started, so the upload is queued only after resetTask returns.
                            resetTask(fileUuid, oldTaskId)
                            val intent = Intent(context, RecorderUploadService::class.java).apply {
                                action = "AddUpload"
                                putExtra("uuid", fileUuid)
                                putExtra("oldTaskId", oldTaskId)
                                putExtra("silentUpload", silentUpload)
                                putExtra("NotifyWebSocket", notifyWebSocket)
                            }
                            ContextCompat.startForegroundService(context, intent)
                        }
                    }
                }
            }
            WorkerCommand.DIRECT_MULTIPART_UPLOAD.code -> {
                if (data.containsKey("fileNameOnDevice")) {
                    // Trimmed before the blank check, so " abc " is sent as "abc".
                    val fileUuid = data["fileNameOnDevice"]?.trim() ?: ""
                    if (!fileUuid.isBlank()) {
                        val intent = Intent(context, RecorderUploadService::class.java).apply {
                            action = "AddUpload"
                            putExtra("uuid", fileUuid)
                        }
                        ContextCompat.startForegroundService(context, intent)
                    }
                }
            }
            WorkerCommand.DELETE_TASK_DATA.code -> {
                if (data.containsKey("fileNameOnDevice")) {
                    val fileUuid = data["fileNameOnDevice"]?.trim() ?: ""
                    if (!fileUuid.isBlank()) {
                        val intent = Intent(context, DeleteTaskService::class.java).apply {
                            putExtra("uuid", fileUuid)
                        }
                        ContextCompat.startForegroundService(context, intent)
                    }
                }
            }
            WorkerCommand.DELETE_TASK_LAYERS.code -> {
                // A malformed "uuids" value makes JSONArray throw; the catch below reports it
                // through the logger emitter and nothing is launched.
                try {
                    if (data.containsKey("uuids")) {
                        // Push data values are plain strings, so the array arrives as JSON text
                        val uuids = JSONArray(data["uuids"])
                        val arrayList = arrayListOf<String>()
                        for (i in 0 until uuids.length()) {
                            arrayList.add(uuids.getString(i))
                        }
                        // An empty array such as "[]" launches nothing.
                        if (arrayList.isNotEmpty()) {
                            // The intent names no target class and only carries extras; the
                            // launcher decides where it goes.
                            val intent = Intent().apply {
                                putExtra("fileDir", context.getFilesDirPath())
                                putExtra("uuids", arrayList.toTypedArray())
                            }
                            DeleteLayersService.launcher.launch(context, intent)
                        }
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
            WorkerCommand.TOGGLE_DEBUG_MODE.code -> {
                val intent = Intent(context, EnableDebugModeService::class.java).apply {
                    putExtra("debugMode", data["debugMode"]?.toBoolean() ?: false)
                    // userId is parsed again the same way as at the top, with the same -1 default.
                    putExtra("userId", data["userId"]?.toInt() ?: -1)
                }
                ContextCompat.startForegroundService(context, intent)
            }
            WorkerCommand.LOG_DATABASE.code -> {
                val notifyWebSocket = data["NotifyWebSocket"]?.toBoolean() ?: false
                val logsUserId = data["userId"]?.toInt() ?: -1
                // Like the other enqueueWork branches, the intent is used only as an extras bundle
                // and names no component.
                val intent = Intent().apply {
                    putExtra("userId", logsUserId)
                    putExtra("NotifyWebSocket", notifyWebSocket)
                }
                LogDatabaseService.enqueueWork(context, intent)
            }
            WorkerCommand.LOG_FILES.code -> {
                val notifyWebSocket = data["NotifyWebSocket"]?.toBoolean() ?: false
                val intent = Intent().apply {
                    putExtra("userId", data["userId"]?.toInt() ?: -1)
                    putExtra("NotifyWebSocket", notifyWebSocket)
                }
                LogFilesService.enqueueWork(context,intent)
            }
            WorkerCommand.SEND_WHISPER_LOGS.code -> {
                // Sent with an empty intent, without the "WhisperLog" extra that
                // logReceivedNotification attaches.
                SendLogsService.enqueueWork(context, Intent())
            }
            WorkerCommand.DELETE_WHISPER_LOGS.code -> {
                val intent = Intent().apply {
                    putExtra("userId", data["userId"]?.toInt() ?: -1)
                    // A missing "days" value gives 0; non-numeric text makes toInt throw.
                    putExtra("DaysToDelete", data["days"]?.toInt() ?: 0)
                }
                DeleteLogsService.enqueueWork(context, intent)
            }
            WorkerCommand.DEVICE_INFO.code -> {
                val notifyWebSocket = data["NotifyWebSocket"]?.toBoolean() ?: false
                val intent = Intent().apply {
                    putExtra("userId", data["userId"]?.toInt() ?: -1)
                    putExtra("NotifyWebSocket", notifyWebSocket)
                }
                DeviceInfoService.enqueueWork(context, intent)
            }
            WorkerCommand.BACKUP_TASK.code -> {
                val taskIds = data["fileNameOnDevice"]
                // Only null and "" are rejected; the value is passed unchanged, without trimming,
                // so " " is accepted.
                if (taskIds != null && taskIds.length > 0) {
                    context.startService(Intent(context, TransferService::class.java))
                    val intent = Intent(context, BackupTaskService::class.java).apply {
                        // The same service handles both backup types, told apart by the action
                        // string and the extra key.
                        action = "ActionBackupTask"
                        putExtra("TaskUuidToBackup", taskIds)
                        putExtra("FromPush", true)
                    }
                    ContextCompat.startForegroundService(context, intent)
                }
            }
            WorkerCommand.BACKUP_TASK_LAYERS.code -> {
                val taskIds = data["fileNameOnDevice"]
                if (taskIds != null && taskIds.length > 0) {
                    context.startService(Intent(context, TransferService::class.java))
                    val intent = Intent(context, BackupTaskService::class.java).apply {
                        action = "ActionBackupLayer"
                        putExtra("LayerUuidToBackup", taskIds)
                        putExtra("FromPush", true)
                    }
                    ContextCompat.startForegroundService(context, intent)
                }
            }
            WorkerCommand.START_UPLOAD_JOB_SCHEDULE.code -> {
                val jobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
                // The tag is the job service's class name, so scheduling again reuses that tag;
                // the job recurs with an execution window from 0 to 3600 seconds.
                val myJob = jobDispatcher.newJobBuilder()
                        .setService(RecorderUploadJobService::class.java)
                        .setTag(RecorderUploadJobService::class.java.name)
                        .setLifetime(2)
                        .setRecurring(true)
                        .setTrigger(Trigger.executionWindow(0, 60 * 60))
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setConstraints(2).build()

                // mustSchedule throws if the driver cannot schedule the job, and nothing here
                // catches that.
                jobDispatcher.mustSchedule(myJob)
            }
            WorkerCommand.STOP_UPLOAD_JOB_SCHEDULE.code -> {
                val jobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
                // cancelAll cancels every job on this dispatcher, not only the upload job
                // scheduled above.
                jobDispatcher.cancelAll()
            }
            else -> { }
        }
    }

    /**
     * Shows the push notification only when its user id matches the signed-in user.
     */
    private fun showNotification(context: Context, vibrate: Boolean, userId: Int,
                                 messageID: String, it: RemoteMessage.Notification) {
        // The Realm is closed right after the id is copied into an Int, so no Realm object is used
        // after close.
        val realm = Realm.getDefaultInstance()
        val currentUser = loadValidUser(realm)
        // With no valid user this is -1, so a push without "userId" (also -1) still matches and is
        // shown: -1 == -1.
        val userID = currentUser?.id ?: -1
        realm.close()
        val title = it.title ?: ""
        val body = it.body ?: ""
        if (userID == userId) {
            showMessage(context, messageID, title, body, vibrate)
        }
    }

    /**
     * Queues a log entry for the received push through SendLogsService, carried as the
     * "WhisperLog" extra.
     */
    private fun logReceivedNotification(context: Context, userId: Int, type: Int) {
        // Pushes without a user id (parsed as -1) are not logged.
        if (userId == -1) return
        // The entry is stamped with the current time, taken as epoch milliseconds from Instant,
        // and its message includes the numeric type, e.g. "Type: 5".
        val alarmLog = WhisperLog(userId, -1, "",
                Date(Instant.now().toEpochMilli()),
                "Notification received \n\nType: $type")
        val intent = Intent().apply {
            putExtra("WhisperLog", alarmLog)
        }
        SendLogsService.enqueueWork(context, intent)
    }
}
