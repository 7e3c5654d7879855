/*
 * Mixes a recording named by the intent's "uuid" extra, then hands the mixed recording to
 * RecorderUploadService with the "AddUpload" action. Each command builds its own mixer interactor
 * from the injected builder and records its startId in runningMixes. Every ending of a mix
 * (success, mix error or thrown exception) calls finishMix, and the service stops once the set is
 * empty. On Android O and later the service goes foreground as soon as it is created.
 */
package com.garmevex.dictate.service.taskQueueBuilder

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import app.di.factories.RecorderModule
import app.notifications.NotificationChannels
import app.util.UserSettingsQueries
import app.util.getFilesDirPath
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.speech.write.R
import injection.RecorderComponent
import injection.TaskQueueComponent
import javax.inject.Inject

class ResetMixTaskService : Service() {

    @Inject
    lateinit var recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder

    // Start ids of the mixes still running; the service stops once the last one ends.
    private val runningMixes = mutableSetOf<Int>()

    /**
     * The set is keyed by startId, so overlapping commands keep the service alive. For example,
     * with {3, 4} running, mix 3 finishing leaves {4} and the service keeps going; mix 4 finishing
     * empties the set and calls stopSelf. Removing an id that is absent is harmless.
     */
    private fun finishMix(startId: Int) {
        runningMixes.remove(startId)
        if (runningMixes.isEmpty()) stopSelf()
    }

    /**
     * Built lazily on its first use, which is the injectResetMixTask call in onCreate.
     */
    private val audioServiceComponent: TaskQueueComponent by lazy {
        RecorderComponent.builder()
                .setParentComponent(AppComponentProvider.application(this).appComponent())
                .setTaskModule(RecorderModule())
                .build()
    }


    @SuppressLint("NewApi")
    public override fun onCreate() {

        // Must run before onStartCommand reads the lateinit builder.
        audioServiceComponent.injectResetMixTask(this)

        // On O and later the service runs in the foreground under the sync channel; on older
        // releases it stays a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext?.let { context ->
                NotificationChannels.ensureChannel(context, "com.garmevex.notifications.sync")
                val notification = Notification.Builder(context, "com.garmevex.notifications.sync")
                        .setContentTitle(context.getString(R.string.default_service_running_background,
                                context.getString(R.string.data_sync)))
                        .setAutoCancel(true)
                        .build()
                startForeground(1,notification)
            }
        }

        super.onCreate()
    }


    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        if (intent != null)
        {
            val uuid: String? = intent.getStringExtra("uuid")

            // A null intent or an empty uuid starts no mix and goes straight to the
            // START_NOT_STICKY return.
            if (!uuid.isNullOrEmpty())
            {

            try {
                val tempDirPath = getFilesDirPath(AppComponentProvider.application(this@ResetMixTaskService))
                val recordingMixerInteractor = recordingMixerInteractorBuilder.buildRecordingMixerInteractor(
                    uuid)


                // The startId is recorded only when an interactor exists. When none can be built,
                // finishMix drops an id that was never added, so the service stops only if no
                // other mix is running.
                if (recordingMixerInteractor != null) {
                    runningMixes.add(startId)
                    recordingMixerInteractor.mixRecording(uuid, tempDirPath, UserSettingsQueries.isDefaultEnabled(),
                            UserSettingsQueries.isSupportedOnDevice(), true,
                            UserSettingsQueries.getOpusComplexity())
                } else {
                    finishMix(startId)
                }
                // The callback captures this command's startId, so each mix removes only its own
                // entry when it ends.
                recordingMixerInteractor?.execute(object : RecordingMixerInteractor.Callback {

                    override fun onRecordingMixStarted(uuid: String) {
                    }

                    // mixCompleted is reported to the builder on every ending path, including mix
                    // errors and the catch block.
                    override fun onRecordingMixed(uuid: String) {
                        recordingMixerInteractorBuilder.mixCompleted(uuid)

                        // Now that the recording has been mixed,
                        // hand it over to the upload service
                        val recorderUploadIntent = Intent(
                                AppComponentProvider.application(this@ResetMixTaskService),
                                RecorderUploadService::class.java)
                        recorderUploadIntent.setAction("AddUpload")
                        recorderUploadIntent.putExtra("uuid", uuid)

                        // On O and later the upload service has to be launched with
                        // startForegroundService. finishMix comes after the launch, so the upload
                        // is requested before this service can stop itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            applicationContext.startForegroundService(
                                    recorderUploadIntent)
                            finishMix(startId)
                        } else {
                            applicationContext.startService(
                                    recorderUploadIntent)
                            finishMix(startId)
                        }

                    }

                    override fun onRecordingMixError(errorCode: Int, uuid: String) {
                        recordingMixerInteractorBuilder.mixCompleted(uuid)

                        finishMix(startId)
                    }

                    // Only logs the exception; it does not end the mix or touch runningMixes.
                    override fun notifyException(exception: Exception) {
                        LoggerDelegate.emitter?.invoke(exception)
                    }

                })



            } catch (exception: Exception) {
                recordingMixerInteractorBuilder.mixCompleted(uuid)

                LoggerDelegate.emitter?.invoke(exception)
                finishMix(startId)
            }

        }
        }

        return Service.START_NOT_STICKY
    }
}
