package com.garmevex.dictate.service.recorderUpload

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

import app.notifications.ensureChannel
import app.notifications.showUploadError
import app.notifications.showUploadsDone
import app.notifications.updateUploadProgress
import app.util.UserSettingsQueries
import app.util.getFilesDirPath
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenter
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.speech.write.R

import modules.RecorderUploadModule
import upload.RecorderUploadCallback
import upload.RecorderUploadComponent

import javax.inject.Inject

/**
 * Uploads recordings. Action "AddUpload" with the extra "uuid" (or "uuids", all pending ones at
 * once), and optionally "oldTaskId" (the server task the upload replaces) and "silentUpload" (no
 * notifications). The presenter creates the task, mixes and uploads one recording at a time; the
 * service stops when nothing is left to upload or transcode. Action "RemoveInvalidUpload" with
 * "uuids" drops stuck uploads found at start from the presenter's lists.
 */
class RecorderUploadService : Service(), RecorderUploadPresenter.RecordingUploadView {

    @Inject lateinit var recorderUploadPresenter: RecorderUploadPresenter

    private val uploadComponent: RecorderUploadCallback by lazy {
        RecorderUploadComponent.builder()
                .appComponent(AppComponentProvider.get(this).appComponent())
                .module(RecorderUploadModule())
                .context(applicationContext)
                .build()
    }

    // The progress notification, kept so each update reuses it.
    private var progressBuilder: NotificationCompat.Builder? = null

    override val masterFileDir: String
        get() = getFilesDirPath(applicationContext)

    override fun onCreate() {
        // The presenter is injected and attached before any onStartCommand call.
        uploadComponent.onUpload(this)
        super.onCreate()

        // Started with startForegroundService, so it goes foreground at once (id 3, the uploads'
        // notification id).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(applicationContext, "com.garmevex.notifications.upload")
            val notification: Notification = Notification.Builder(
                applicationContext,
                "com.garmevex.notifications.upload"
            )
                .setContentTitle(getString(R.string.app_running, getString(R.string.recording_upload_service)))
                .setAutoCancel(true)
                .build()
            startForeground(3, notification)
        }
        recorderUploadPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "AddUpload") {
            val uuids = intent.getStringArrayExtra("uuids")?.toList()
                ?: listOfNotNull(intent.getStringExtra("uuid"))
            val oldTaskId = intent.getIntExtra("oldTaskId", -1)
            val silent = intent.getBooleanExtra("silentUpload", false)
            uuids.filter { it.isNotEmpty() }.forEach { uuid ->
                recorderUploadPresenter.startUpload(uuid, oldTaskId, silent, opusComplexity())
            }
        } else if (intent?.action == "RemoveInvalidUpload") {
            intent.getStringArrayExtra("uuids")?.forEach { recorderUploadPresenter.removeInvalidUpload(it) }
            startNextOrStop()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        recorderUploadPresenter.destroy()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * Starts the next queued upload; stops the service when nothing is queued, uploading or
     * transcoding.
     */
    private fun startNextOrStop() {
        if (!recorderUploadPresenter.hasPendingTasks()
            && recorderUploadPresenter.getTasksUploadingOrTranscoding().isEmpty()) {
            stopUploads()
        }
    }

    private fun stopUploads() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf()
    }

    override fun opusComplexity(): OpusComplexity = UserSettingsQueries.getOpusComplexity()

    override fun checkOpusEncoderEnabled(): Boolean = UserSettingsQueries.isSupportedOnDevice()

    override fun checkVorbisEncoderEnabled(): Boolean = UserSettingsQueries.isDefaultEnabled()

    override fun notifyAttempt(uuid: String) {
    }

    override fun notifyCredentialError(uuid: String, error: ErrorMessage?) {
        startNextOrStop()
    }

    override fun notifyInvalidToken(uuid: String) {
        startNextOrStop()
    }

    override fun notifyTaskCreated(taskId: Int) {
        // A new upload shows as waiting while another one is being sent.
        val queued = recorderUploadPresenter.getKeyTaskUploading().isNotEmpty()
        progressBuilder = updateUploadProgress(this,
            progressBuilder ?: NotificationCompat.Builder(this, "com.garmevex.notifications.recorder"),
            0, queued)
    }

    override fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage?) {
        startNextOrStop()
    }

    override fun notifyMixError(code: Int, uuid: String) {
        showUploadError(this, uuid.hashCode(), uuid)
        startNextOrStop()
    }

    override fun notifyUploadProgress(uuid: String, progress: Int, bytes: Long, notificationId: Int) {
        // A silent upload (-1) shows no progress.
        if (notificationId == -1) return
        progressBuilder = updateUploadProgress(this,
            progressBuilder ?: NotificationCompat.Builder(this, "com.garmevex.notifications.recorder"),
            progress, false)
    }

    override fun notifyTaskUploadErrorNotification(taskId: Int, error: String?) {
        showUploadError(this, taskId, error ?: "")
    }

    override fun notifyUploadTaskAttachments(taskId: Int) {
        TaskAttachmentUploadService.startUploadAll(applicationContext, taskId)
    }

    override fun notifyUploadSuccess(uuid: String) {
        startNextOrStop()
    }

    override fun notifySuccessUploadNotification(taskId: Int, totalDurationMillis: Int) {
        // The presenter passes the count of uploads done before this one.
        showUploadsDone(this, totalDurationMillis + 1)
    }

    override fun notifyUploadsCompleted() {
        stopUploads()
    }

    override fun notifyInternetConnection(hasInternetConnection: Boolean) {
    }

    override fun notifyUploadTranscodingChanged() {
    }

    override fun notifyTasksToDelete(taskQueueIds: Array<Int>) = startDeleteTasks(taskQueueIds)

    override fun notifyTasksToBackup(taskQueueIds: Array<Int>) = startBackupTasks(taskQueueIds)

    override fun notifyException(exception: Exception) {
        LoggerDelegate.emitter?.invoke(exception)
    }
}

/** Hands the tasks of [taskIds] to DeleteTaskService. */
fun Context.startDeleteTasks(taskIds: Array<Int>) {
    val intent = Intent(applicationContext, DeleteTaskService::class.java)
    intent.putExtra("TasksIdToDelete", taskIds.toIntArray())
    startService(intent)
}

/** Hands the tasks of [taskIds] to BackupTaskService. */
fun Context.startBackupTasks(taskIds: Array<Int>) {
    val intent = Intent(applicationContext, BackupTaskService::class.java)
    intent.action = "ActionBackupTask"
    intent.putExtra("TasksIdToBackup", taskIds.toIntArray())
    startService(intent)
}
