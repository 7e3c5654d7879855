/*
 * Runs task attachment uploads as a started service. The service acts as the view for
 * TaskAttachmentUploadPresenter: onStartCommand turns each intent action into a presenter call,
 * and the presenter reports progress back through the view callbacks. Those callbacks rebroadcast
 * it locally under broadcastAction and stop the service once no local attachments are pending. The
 * companion's start helpers build the intents, so callers only pick an action. Injection must
 * finish in onCreate before any command reaches the presenter.
 */
package com.garmevex.dictate.service.taskAttachment

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.di.factories.TaskAttachmentUploadModule
import app.di.task.TaskAttachmentUploadComponent
import app.di.task.TaskAttachmentUploadServiceInjector
import app.notifications.NotificationChannels
import app.util.getDisplayName
import app.util.getFilesDirPath
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenter
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import javax.inject.Inject

class TaskAttachmentUploadService : Service(), TaskAttachmentUploadPresenter.TaskAttachmentUploadView {
    @Inject
    lateinit var taskAttachmentUploadPresenter: TaskAttachmentUploadPresenter

    /**
     * Built lazily on its first use, which is the inject call in onCreate; it joins the
     * application-wide component with a fresh TaskAttachmentUploadModule.
     */
    private val taskAttachmentUploadComponent: TaskAttachmentUploadServiceInjector by lazy {
        TaskAttachmentUploadComponent.builder()
                .appComponent(AppComponentProvider.application(this).appComponent())
                .taskAttachmentUploadModule(TaskAttachmentUploadModule())
                .build()
    }


    /**
     * Puts the service in the foreground with an "uploading" notification. Services launched
     * through ContextCompat.startForegroundService on Android O and later must call
     * startForeground soon after start. If applicationContext is null, no notification is shown.
     */
    private fun showForegroundNotification() {
        applicationContext?.let { context ->
            NotificationChannels.ensureChannel(context, "com.garmevex.notifications.recorder")
            // On O and later a notification must name a channel, so the channel is ensured first
            // and passed to the builder; older releases use the builder without a channel.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context, "com.garmevex.notifications.recorder")
            } else {
                NotificationCompat.Builder(context)
            }
            val notificationIntent = Intent(context, HomeActivity::class.java)
            // With these flags, tapping the notification brings an existing HomeActivity to the
            // top instead of stacking a new copy.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0)
            builder.setSmallIcon(R.mipmap.status_bar_logo).setContentTitle(context.getString(
                    R.string.uploading_task_attachment_notification))
                    .setContentText(context.getString(R.string.please_wait_upload_task_attachment))
                    .setContentIntent(contentIntent)
            builder.setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
            val notification = builder.build()
            // NOTIFICATION_ID is fixed, so repeated calls replace the one notification instead of
            // adding more.
            startForeground(NOTIFICATION_ID, notification)
        }
    }



    /**
     * Stops at once, whether or not uploads are still pending.
     */
    override fun notifyInvalidToken() {
        stopSelf()
    }



    /**
     * Injection has to come before attachView, because the lateinit presenter throws if it is read
     * before it is assigned.
     */
    override fun onCreate() {
        taskAttachmentUploadComponent.inject(this)
        super.onCreate()
        taskAttachmentUploadPresenter.attachView(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * An error stops the service only when nothing is left to upload, so one failed attachment
     * does not cancel the rest.
     */
    override fun onError(errorMessage: ErrorMessage) {
        if (!taskAttachmentUploadPresenter.hasLocalPendingTaskAttachmentsToUpload()) {
            stopSelf()
        }
    }

    /**
     * A null intent or an unknown action falls through to the default Service result. Each handled
     * branch returns START_NOT_STICKY, so the system does not restart the service with a null
     * intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId)
        }

        when (intent.action) {
            ACTION_UPLOAD_SINGLE -> {
                // Shown before the URI is checked, because this action arrives through
                // startForegroundService and must go foreground even when there is nothing to
                // upload.
                showForegroundNotification()
                val uri = intent.getParcelableExtra<Uri?>(EXTRA_IMAGE_URI)
                if (uri != null) {
                    // A missing task id reads as -1, and a missing flag reads as false.
                    val taskId = intent.getIntExtra(
                            EXTRA_TASK_ID, -1)
                    val include = intent.getBooleanExtra(
                            EXTRA_INCLUDE_ATTACHMENT, false)
                    val filesDirPath = getFilesDirPath(applicationContext)
                    val filesDir = File(filesDirPath)
                    val displayName = getDisplayName(contentResolver, uri)
                    taskAttachmentUploadPresenter.upload(filesDir, uri, displayName, taskId, include)
                }
                return Service.START_NOT_STICKY
            }
            // This action is started with plain startService, so it goes foreground only if the
            // presenter finds pending attachments in filesDir; otherwise the service stops.
            ACTION_CHECK_PENDING -> {
                val filesDirPath = getFilesDirPath(applicationContext)
                val filesDir = File(filesDirPath)
                if (taskAttachmentUploadPresenter.checkPendingTaskAttachments(filesDir)) {
                    showForegroundNotification()
                } else {
                    stopSelf()
                }
                return Service.START_NOT_STICKY
            }
            ACTION_UPLOAD_ALL -> {
                showForegroundNotification()
                val taskId = intent.getIntExtra(EXTRA_TASK_ID, -1)
                val filesDirPath = getFilesDirPath(applicationContext)
                val filesDir = File(filesDirPath)
                taskAttachmentUploadPresenter.upload(filesDir, taskId)
                return Service.START_NOT_STICKY
            }
        }



        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Called by the presenter to read the attachment's content URI through the content resolver;
     * it throws FileNotFoundException if the URI cannot be opened.
     */
    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? {
        return applicationContext.contentResolver.openInputStream(uri)
    }

    override fun onTaskAttachmentUploadStarted(taskAttachment: TaskAttachment) {
        // Receivers filter on broadcastAction, tell events apart by the
        // EXTRA_BROADCAST_RECEIVER_TYPE value, and read the attachment under TaskAttachment.TAG.
        val intent = Intent(broadcastAction)
        intent.putExtra(EXTRA_BROADCAST_RECEIVER_TYPE, BROADCAST_RECEIVER_TYPE_TASK_ATTACHMENT_UPLOAD_STARTED)
        intent.putExtra(TaskAttachment.TAG, taskAttachment)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        val intent = Intent(broadcastAction)
        intent.putExtra(EXTRA_BROADCAST_RECEIVER_TYPE, BROADCAST_RECEIVER_TYPE_TASK_ATTACHMENT_UPLOADED)
        intent.putExtra(TaskAttachment.TAG, taskAttachment)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        // The service outlives each single upload and stops after the last pending one is done.
        if (!taskAttachmentUploadPresenter.hasLocalPendingTaskAttachmentsToUpload()) {
            stopSelf()
        }
    }


    companion object {

        private const val NOTIFICATION_ID = 7

        private const val EXTRA_BROADCAST_RECEIVER_TYPE = "BroadcastReceiverType"
        const val BROADCAST_RECEIVER_TYPE_TASK_ATTACHMENT_UPLOAD_STARTED = "TaskAttachmentUploadStarted"
        const val BROADCAST_RECEIVER_TYPE_TASK_ATTACHMENT_UPLOADED = "TaskAttachmentUploaded"

        private const val ACTION_UPLOAD_SINGLE = "UploadSingleTaskAttachment"
        private const val ACTION_UPLOAD_ALL = "UploadAllTaskAttachments"
        private const val ACTION_CHECK_PENDING = "CheckPendingTaskAttachments"

        private const val EXTRA_TASK_ID = "taskId"

        private const val EXTRA_IMAGE_URI = "image_uri"
        private const val EXTRA_INCLUDE_ATTACHMENT = "include_attachment"



        /**
         * The fully qualified class name doubles as the local broadcast action.
         */
        private val className: String = TaskAttachmentUploadService::class.java.getName()

        val broadcastAction: String
            get() = className


        /**
         * Uses startService rather than startForegroundService, because this path may stop without
         * ever going foreground.
         */
        fun startCheckPending(context: Context) {
            val intent = Intent(context, TaskAttachmentUploadService::class.java)
            intent.action = ACTION_CHECK_PENDING
            context.startService(intent)
        }

        fun startUploadSingle(context: Context, taskId: Int, uri: Uri, shouldIncludeAttachment: Boolean) {
            val intent = Intent(context, TaskAttachmentUploadService::class.java)
            intent.action = ACTION_UPLOAD_SINGLE
            intent.putExtra(EXTRA_IMAGE_URI, uri)
            intent.putExtra(EXTRA_INCLUDE_ATTACHMENT, shouldIncludeAttachment)
            intent.putExtra(EXTRA_TASK_ID, taskId)

            ContextCompat.startForegroundService(context, intent)
        }

        fun startUploadAll(context: Context, taskId: Int) {
            val intent = Intent(context, TaskAttachmentUploadService::class.java)
            intent.action = ACTION_UPLOAD_ALL
            intent.putExtra(EXTRA_TASK_ID, taskId)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
