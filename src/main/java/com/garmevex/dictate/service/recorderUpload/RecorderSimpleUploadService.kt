/*
 * Runs one recording upload through SimpleUploadInteractor as a service. onCreate builds the
 * upload component once, injects this service through it, and on Android O and later moves into
 * the foreground with a notification. onStartCommand copies the files directory, uuid and old task
 * id into the interactor's fields and then calls execute. Those fields must be set before execute
 * runs. Because the same injected interactor serves every start command, each new intent
 * overwrites the values from the previous one.
 */
package com.garmevex.dictate.service.recorderUpload

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractor
import com.garmevex.speech.write.R

import app.util.getFilesDirPath
import app.notifications.ensureChannel

import upload.RecorderSimpleUploadCallback
import upload.RecorderSimpleUploadComponent

import modules.RecorderUploadModule

import javax.inject.Inject

class RecorderSimpleUploadService : Service() {

    @Inject lateinit var simpleUploadInteractor: SimpleUploadInteractor
    private var uploadComponent : RecorderSimpleUploadCallback? = null

    /**
     * The component is cached in uploadComponent, so later calls return the same instance instead
     * of building a new one.
     */
    private fun getOrCreateUploadComponent(): RecorderSimpleUploadCallback? {
        if (uploadComponent == null) {
            uploadComponent = RecorderSimpleUploadComponent.builder()
                    .appComponent(AppComponentProvider.get(this).appComponent())
                    .module(RecorderUploadModule())
                    .build()
        }
        return uploadComponent
    }

    override fun onCreate() {
        // Injection happens before super.onCreate, so simpleUploadInteractor is set before any
        // onStartCommand reads it.
        getOrCreateUploadComponent()?.onSimpleUpload(this)
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appContext: Context? = applicationContext
            if (appContext != null) {
                ensureChannel(appContext, "com.garmevex.notifications.recorder")
                val contentText: String = appContext.getString(
                    R.string.app_running,
                    appContext.getString(R.string.recording_upload_service)
                )

                val notificationBuilder: Notification.Builder = Notification.Builder(
                    appContext,
                    "com.garmevex.notifications.recorder"
                )
                    .setContentTitle(contentText)
                    .setAutoCancel(true)

                val notification: Notification = notificationBuilder.build()
                // Notification id 3 keeps this service's foreground notification apart from the
                // one DeleteTaskService posts with id 1.
                startForeground(3, notification)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent that is null or has no uuid starts no upload and gets the base Service return
        // value.
        if (intent == null || !intent.hasExtra("uuid")) return super.onStartCommand(intent, flags, startId)
        simpleUploadInteractor.masterFileDir = getFilesDirPath(applicationContext)
        simpleUploadInteractor.uuid = intent.getStringExtra("uuid") ?: ""
        // When no old task id is supplied, the interactor gets -1.
        simpleUploadInteractor.oldTaskId = intent.getIntExtra("oldTaskId", -1)
        simpleUploadInteractor.execute()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): Nothing? = null

}
