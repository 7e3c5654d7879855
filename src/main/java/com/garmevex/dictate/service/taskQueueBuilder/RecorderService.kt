/*
 * Runs recording for a task queue as an Android foreground service that clients can both start and
 * bind to. onStartCommand routes each intent action to a handler that calls RecorderPresenter or
 * AudioRecorder. Results go back as LocalBroadcastManager broadcasts whose action is this class's
 * name, each tagged with a "BroadcastReceiverType" extra. The presenter calls back through the
 * TaskQueueView overrides and the recorder through the RecordingCallback overrides. Shared flags
 * such as needsMerge and processing decide whether layers must be mixed again and whether a mix is
 * running. Input levels are sampled every 100 ms into an AmplitudeCache and handed to a
 * WaveformRenderer, or queued until one is attached.
 */
package com.garmevex.dictate.service.taskQueueBuilder

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.di.factories.RecorderModule
import app.gl.AmplitudeCache
import app.gl.AmplitudeCurves
import app.gl.CacheAppendMode
import app.gl.EditMode
import app.gl.RecordingState
import app.gl.default
import app.gl.index
import app.gl.isRecording
import app.gl.recordingType
import app.notifications.AlertNotifications
import app.notifications.NotificationChannels
import app.notifications.RecordStopReason
import app.notifications.showRecordingStopped
import app.util.RecordedFileHelper
import app.util.UserSettingsQueries
import app.util.getDisplayName
import app.util.getFilesDirPath
import audio.AudioRecorder
import audio.RecordingCallback
import audio.WaveformRenderer
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenter
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import injection.RecorderComponent
import injection.TaskQueueComponent
import support.AudioFileCleaner
import support.EventBridge
import support.EventBridgeListener
import taskexecutor.TaskPoster
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Date

/**
 * Serves as both the presenter's view and the recorder's callback, so both layers call back into
 * this one instance.
 */
class RecorderService : Service(), RecorderPresenter.TaskQueueView, RecordingCallback {

    companion object {
        /**
         * The fully qualified class name is the action of every Intent broadcast here, so
         * receivers must filter on exactly this string.
         */
        private val CLASS_NAME = RecorderService::class.java.name

        fun getServiceClassName(): String {
            return CLASS_NAME
        }
    }

    /**
     * Returned from onBind so a bound client in the same process can reach public members such as
     * taskQueueListener and runPendingCallbacks.
     */
    inner class LocalBinder : Binder() {
        val service: RecorderService
            get() = this@RecorderService
    }

    /**
     * Set by audioComponent.injectRecorder in onCreate, as is mainThread; reading either before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var recorderPresenter: RecorderPresenter
    lateinit var mainThread: TaskPoster
    /**
     * While this is null, dispatchAmplitudes queues its render calls in pendingCallbacks instead
     * of dropping them.
     */
    var taskQueueListener: WaveformRenderer? = null
    /**
     * True while a sampling loop is scheduled. startAmplitudeSampling refuses to start a second
     * loop while it is set, and dispatchAmplitudes clears it.
     */
    private var isSampling = false
    /**
     * Asks the sampling Runnable to end after its current tick; the Runnable resets it to false
     * when it honours the request.
     */
    private var stopRequested = false
    /**
     * Set when sampling starts and cleared in onTaskQueueUpdated.
     */
    private var isPendingUpdate = false
    /**
     * Changed only through setProcessing, so every change is broadcast; handleStartMergeUpload
     * rejects a new request while this is true.
     */
    private var processing = false
    /**
     * True unless the last playback mix is known to match the layers. Every stop, failure, load or
     * reset sets it, and only onRecordingMixedToPlayback clears it. While it is false,
     * handleMergeToPlayback reuses the master file.
     */
    private var needsMerge = true
    /**
     * Set when a call arrives while no enabled renderer is attached. consumeStateChangedBackground
     * reports it in the next state broadcast and clears it.
     */
    private var stateChangedInBackground = false
    /**
     * Records whether a call interrupted an active recording, so endPhoneCall shows the stopped
     * notice only in that case.
     */
    private var resumeAfterCall = false
    /**
     * Last seek position sent by the UI. When it is positive, onTaskQueueUpdated sends it as
     * Progress instead of the end of the last layer; 0 means no saved position.
     */
    private var savedProgress = 0
    /**
     * Number of sampling ticks since the last render; passed to the renderer and reset after each
     * render call.
     */
    private var sampleCount = 0
    /**
     * Incremented for each new sampling loop. A Runnable whose captured generation no longer
     * matches exits, so an older loop stops once a newer one starts.
     */
    private var samplingGeneration = 0

    /**
     * Built lazily so the component is created on first access in onCreate, when the application
     * context and its app component exist.
     */
    private val audioComponent: TaskQueueComponent by lazy {
        RecorderComponent.builder()
            .setParentComponent(AppComponentProvider.get(this@RecorderService).appComponent())
            .setTaskModule(RecorderModule())
            .build()
    }

    private val localBinder: LocalBinder by lazy {
        LocalBinder()
    }

    /**
     * Created when the service object is constructed; its mainExecutor is assigned only in
     * onCreate.
     */
    val recorder = AudioRecorder(this)

    /**
     * Forwards ringing and call-ended events to the same handlers as the PHONE_STARTED_RINGING and
     * PHONE_STOPPED_RINGING actions. It is registered in onCreate and unregistered in onDestroy.
     */
    private val eventBridge: EventBridge by lazy {
        EventBridge(object : EventBridgeListener {
            override fun onPhoneRinging() {
                handlePhoneStartedRinging()
            }

            override fun onPhoneStopped() {
                endPhoneCall()
            }
        })
    }

    /**
     * Shared by captureAmplitude, dispatchAmplitudes and the sampling Runnable.
     * startAmplitudeSampling and captureAmplitude replace it, and an expired timer in
     * onTaskQueueUpdated resets it to the default.
     */
    private var recordingState: RecordingState =
        RecordingState.default
    /**
     * Created on first use by RecorderStateFactory, then opened for each task's uuid in
     * onTaskQueueUpdated.
     */
    private val audioEngine: AmplitudeCache by lazy(RecorderStateFactory)
    /**
     * Render calls waiting for a renderer to be attached, in arrival order; runPendingCallbacks
     * drains them.
     */
    private val pendingCallbacks: MutableList<() -> Unit> = java.util.ArrayList()

    /**
     * Chooses the group and the document type in the same order of precedence. The valid value on
     * the loaded task queue comes first, then the presenter's current selection, then the user's
     * default. Either extra may be null when none of the three is set.
     */
    private fun broadcastDocumentTypeLoaded() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnDocumentTypeLoaded")

        var group = taskQueueGroup()
        if (group == null) {
            group = recorderPresenter.selectedGroup
            if (group == null) {
                val user = recorderPresenter.user
                group = user?.group
            }
        }
        intent.putExtra("Group", group)

        var documentType = taskQueueDocumentType()
        if (documentType == null) {
            documentType = recorderPresenter.selectedDocumentType
            if (documentType == null) {
                val user = recorderPresenter.user
                documentType = user?.documentType
            }
        }
        intent.putExtra("DocumentType", documentType)

        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Uses the same group precedence as broadcastDocumentTypeLoaded but sends only the group, as
     * OnGroupLoaded.
     */
    private fun broadcastGroupLoaded() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnGroupLoaded")
        var group = taskQueueGroup()
        if (group == null) {
            group = recorderPresenter.selectedGroup
            if (group == null) {
                val user = recorderPresenter.user
                group = user?.group
            }
        }
        intent.putExtra("Group", group)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Reloads the task queue when it is missing or invalid. The subject is the queue's subject if
     * that is valid, otherwise the presenter's selected subject if valid, otherwise null. An
     * invalid subject on the queue therefore falls back to the selection rather than being sent.
     */
    private fun broadcastSubjectLoaded() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnSubjectLoaded")
        var taskQueue: TaskQueue? = recorderPresenter.taskQueue
        if (taskQueue == null) {
            taskQueue = null
        } else if (!taskQueue.isValid()) {
            recorderPresenter.reloadTaskQueue()
            taskQueue = recorderPresenter.taskQueue
        }
        if (taskQueue == null) {
            recorderPresenter.reloadTaskQueue()
            taskQueue = recorderPresenter.taskQueue
        }
        var subject: Subject?
        subject = if (taskQueue == null) {
            null
        } else {
            taskQueue.subject
        }
        if (subject != null) {
            if (!subject.isValid) {
                subject = recorderPresenter.selectedSubject
                subject = if (subject != null) {
                    if (subject.isValid) {
                        subject
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        } else {
            subject = recorderPresenter.selectedSubject
            if (subject != null) {
                if (subject.isValid()) {
                    subject = subject
                } else {
                    subject = null
                }
            } else {
                subject = null
            }
        }
        // A subject that is not Parcelable is sent as a null extra, so receivers must handle a
        // missing Subject.
        val parcelable: Parcelable?
        if (subject is Parcelable) {
            parcelable = subject
        } else {
            parcelable = null
        }
        intent.putExtra("Subject", parcelable as Parcelable?)
        intent.putExtra("SubjectListEnabled", recorderPresenter.isSubjectListEnabled())
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * With no task queue, Priority is sent as 0; with an invalid one, the method returns without
     * sending anything.
     */
    private fun broadcastPriorityLoaded() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnPriorityLoaded")
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue == null) {
            intent.putExtra("Priority", 0)
        } else {
            if (!taskQueue.isValid()) {
                return
            }
            intent.putExtra("Priority", taskQueue.priority)
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * A missing uuid becomes an empty string, and Restoring defaults to true. Only a positive
     * Progress replaces savedProgress, so a load without a position keeps the earlier seek.
     * needsMerge is set so the next playback request mixes the loaded layers.
     */
    private fun handleLoadTaskQueue(intent: Intent) {
        val uuid = intent.getStringExtra("uuid") ?: ""
        val restoring = intent.getBooleanExtra("Restoring", true)
        val progress = intent.getIntExtra("Progress", 0)
        if (progress > 0) {
            savedProgress = progress
        }
        needsMerge = true
        setProcessing(false)
        recorderPresenter.loadTaskQueue(uuid, restoring)
    }

    /**
     * Returns a value only when both the queue and its document type are valid, so callers can
     * fall back to other sources on null.
     */
    private fun taskQueueDocumentType(): DocumentType? {
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue != null && taskQueue.isValid()) {
            val documentType = taskQueue.documentType
            if (documentType != null && documentType.isValid()) {
                return documentType
            }
        }
        return null
    }

    /**
     * Same validity rule as taskQueueDocumentType, applied to the queue's group.
     */
    private fun taskQueueGroup(): Group? {
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue != null && taskQueue.isValid()) {
            val group = taskQueue.group
            if (group != null && group.isValid()) {
                return group
            }
        }
        return null
    }

    /**
     * Handles three cases. While recording, it stops and calls itself again, which relies on
     * recorder.isRecording being false once stopped. When needsMerge is set, it asks the presenter
     * to mix the layers. Otherwise it reports the existing master file as the result.
     */
    private fun handleMergeToPlayback() {
        if (recorder.isRecording) {
            stopRecording()
            handleMergeToPlayback()
        } else if (needsMerge) {
            val intent = Intent(getServiceClassName())
            intent.putExtra("BroadcastReceiverType", "OnMergeToPlaybackStarted")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            // An empty recording cannot be mixed, so the request ends as a PLAYBACK_MODE failure
            // rather than a mix.
            if (RecordedFileHelper.recordedLength() > 0) {
                setProcessing(true)
                recorderPresenter.mixAudioToPlayback()
            } else {
                setProcessing(false)
                broadcastRecordingFailedWith(AudioRecordingState.PLAYBACK_MODE)
            }
        } else {
            // Already mixed: the master file for the current uuid is reported as if a mix had just
            // finished. If the file cannot be read, needsMerge is set and the method runs again to
            // mix anew.
            val fileDir = getFileDir()
            val masterFile = File(fileDir, nameOfMasterFile(recorderPresenter.uuid))
            if (masterFile.canRead()) {
                val uuid = recorderPresenter.uuid
                val str = masterFile.absolutePath
                onRecordingMixedToPlayback(uuid, str)
            } else {
                needsMerge = true
                handleMergeToPlayback()
            }
        }
    }

    private fun broadcastProcessingState() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "NotifyProcessingState")
        intent.putExtra("NotifyProcessingState", processing)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * The whisper-log entry is best effort. If building or writing it throws, the exception goes
     * to the logger and the OnTaskEmpty broadcast and stopSelf still happen.
     */
    private fun handleTaskEmpty() {
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue != null) {
            try {
                val log = WhisperLog(
                    taskQueue.userId,
                    taskQueue.idAtServer,
                    taskQueue.uuid,
                    Date(),
                    "Task deleted, empty"
                )
                appendWhisperLog(log)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskEmpty")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        stopSelf()
    }

    /**
     * Clears the flag, so the phone-call notice appears once per interrupted recording; recording
     * is not restarted here.
     */
    private fun endPhoneCall() {
        if (resumeAfterCall) {
            resumeAfterCall = false
            showRecordingStopped(this, RecordStopReason.PHONE_CALL)
        }
    }

    /**
     * A request made while a mix is running is rejected with OnStartMergeError. An active
     * recording is stopped and the request retried. With audio present, processing is set before
     * prepareToUpload. An exception reverts processing and sends OnMergeError carrying the
     * exception message.
     */
    private fun handleStartMergeUpload() {
        if (processing) {
            val intent = Intent(getServiceClassName())
            intent.putExtra("BroadcastReceiverType", "OnStartMergeError")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        } else if (recorder.isRecording) {
            stopRecording()
            handleStartMergeUpload()
        } else if (RecordedFileHelper.recordedLength() > 0) {
            setProcessing(true)
            try {
                val shouldDelete = UserSettingsQueries.hasSubjectHistoryDeletion()
                recorderPresenter.prepareToUpload(shouldDelete)
                val notifyIntent = Intent(getServiceClassName())
                notifyIntent.putExtra("BroadcastReceiverType", "NotifyMergeToUploadStarted")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notifyIntent)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                setProcessing(false)
                val errorIntent = Intent(getServiceClassName())
                errorIntent.putExtra("BroadcastReceiverType", "OnMergeError")
                errorIntent.putExtra("Reason", e.message)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(errorIntent)
            }
        } else {
            // No recorded audio, so the request ends as a SENDING_MODE failure.
            setProcessing(false)
            broadcastRecordingFailedWith(AudioRecordingState.SENDING_MODE)
        }
    }

    /**
     * Ends sampling and reports failure with Reason 12, the current state and the layer count.
     * Unlike broadcastRecordingFailedWith, it leaves needsMerge and processing unchanged and shows
     * no notification.
     */
    private fun broadcastRecordingFailed() {
        cancelSampling()
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
        intent.putExtra("Reason", 12)
        intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
        val taskQueue = recorderPresenter.taskQueue
        var count = 0
        if (taskQueue != null) {
            val layers = taskQueue.layers
            if (layers != null) {
                count = layers.size
            }
        }
        intent.putExtra("LayersCount", count)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun broadcastTaskLoaded() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskLoaded")
        intent.putExtra(
            "TaskQueue",
            recorderPresenter.getUnmanagedTaskQueue(recorderPresenter.taskQueue)
        )
        intent.putExtra("Recording", isRecording())
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Resets the recorder and the presenter, passing the flag to the presenter, then forces the
     * state to IDLE_MODE.
     */
    private fun resetRecorder(reset: Boolean) {
        recorder.reset()
        recorderPresenter.reset(reset)
        recorderPresenter.audioRecordingState = AudioRecordingState.IDLE_MODE
    }

    /**
     * Read-and-clear: only the first broadcast after a background change carries true.
     */
    private fun consumeStateChangedBackground(): Boolean {
        val backgroundChanged = stateChangedInBackground
        stateChangedInBackground = false
        return backgroundChanged
    }

    /**
     * An empty queue without a subject is deleted together with its amplitude cache instead of
     * being saved. A non-empty queue is saved only if the presenter deems it savable; otherwise
     * nothing happens.
     */
    private fun handleSaveDraft(intent: Intent) {
        val resetAfterSave = intent.getBooleanExtra("ResetAfterSaveDraft", false)
        if (recorderPresenter.isTaskQueueEmpty() && !recorderPresenter.isSubjectSetTaskQueue()) {
            AmplitudeCache.purge(File(getFileDir()))
            recorderPresenter.deleteTaskQueue(resetAfterSave)
        } else if (recorderPresenter.isTaskQueueSavable()) {
            val notify = intent.getBooleanExtra("Notify", false)
            recorderPresenter.saveAsDraftTaskQueue(notify, resetAfterSave)
        }
    }

    /**
     * Broadcasts on every call, even when the value does not change.
     */
    private fun setProcessing(value: Boolean) {
        processing = value
        broadcastProcessingState()
    }

    private fun setupPresenter() {
        recorderPresenter.setupIfNeeded()
    }

    /**
     * checkRecordingPreconditions returns true after it has already broadcast a failure, so work
     * goes on only on false. If no task queue exists even after a reload, one is created and this
     * call ends without recording.
     */
    private fun handleStartRecording(intent: Intent) {
        if (!checkRecordingPreconditions()) {
            if (recorderPresenter.taskQueue == null) {
                recorderPresenter.reloadTaskQueue()
            }
            if (recorderPresenter.taskQueue == null) {
                recorderPresenter.createTaskQueue()
                return
            }
            // In an active or stopped state, only ForceAppend starts a new layer, in
            // OVERWRITE_MODE; without it the current state is only re-broadcast. From IDLE_MODE a
            // new layer starts at position 0 in RECORDING_MODE. Any other state is ignored.
            when (recorderPresenter.audioRecordingState) {
                AudioRecordingState.RECORDING_MODE,
                AudioRecordingState.INSERT_MODE,
                AudioRecordingState.OVERWRITE_MODE,
                AudioRecordingState.STOPPED_MODE -> {
                    val minScreenWidth = intent.getIntExtra("MinScreenWidth", 0)
                    val progress = intent.getLongExtra("Progress", 0)
                    var started = true
                    val forceAppend = intent.getBooleanExtra("ForceAppend", false)
                    if (forceAppend) {
                        started = startRecordingLayer(minScreenWidth, progress,
                            AudioRecordingState.OVERWRITE_MODE)
                    }
                    // A forced append that failed sends nothing more, because startRecordingLayer
                    // has already broadcast the failure.
                    if (!started && forceAppend) {
                        return
                    }
                    val broadcast = Intent(getServiceClassName())
                    broadcast.putExtra("BroadcastReceiverType", "OnRecordingStated")
                    broadcast.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
                    broadcast.putExtra("ForceAppend", forceAppend)
                    broadcast.putExtra("FromEditing", false)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadcast)
                }
                AudioRecordingState.IDLE_MODE -> {
                    if (recorderPresenter.taskQueue == null) {
                        return
                    }
                    val minScreenWidth = intent.getIntExtra("MinScreenWidth", 0)
                    val progress = 0L
                    if (startRecordingLayer(minScreenWidth, progress,
                            AudioRecordingState.RECORDING_MODE)) {
                        val broadcast = Intent(getServiceClassName())
                        broadcast.putExtra("BroadcastReceiverType", "OnRecordingStated")
                        // Reports IDLE_MODE, the state recording began from, not the new
                        // RECORDING_MODE.
                        broadcast.putExtra("RecordingState", AudioRecordingState.IDLE_MODE.value)
                        LocalBroadcastManager.getInstance(applicationContext)
                            .sendBroadcast(broadcast)
                    }
                }
                else -> return
            }
        }
    }

    /**
     * Only INSERT_MODE and OVERWRITE_MODE start a layer. The matching EditMode is stored on
     * recordingState first, so sampling writes levels at the right cache position. A missing
     * EditType (-1) ends the call, and Progress defaults to -1.
     */
    private fun handleStartEditing(intent: Intent) {
        if (checkRecordingPreconditions()) {
            return
        }
        if (recorderPresenter.taskQueue == null) {
            recorderPresenter.reloadTaskQueue()
        }
        if (recorderPresenter.taskQueue == null) {
            return
        }
        val minScreenWidth = intent.getIntExtra("MinScreenWidth", 0)
        val progress = intent.getLongExtra("Progress", -1)
        val editIndex = intent.getIntExtra("EditType", -1)
        if (editIndex == -1) {
            return
        }
        // EditType is an ordinal into AudioRecordingState.values(); a value outside that range
        // throws ArrayIndexOutOfBoundsException.
        val editType = AudioRecordingState.values()[editIndex]
        val started: Boolean
        when (editType) {
            AudioRecordingState.INSERT_MODE -> {
                setEditType(EditMode.INSERT)
                started = startRecordingLayer(minScreenWidth, progress, editType)
            }
            AudioRecordingState.OVERWRITE_MODE -> {
                setEditType(EditMode.OVERWRITE)
                started = startRecordingLayer(minScreenWidth, progress, editType)
            }
            else -> {
                started = false
            }
        }
        if (!started) {
            return
        }
        val taskQueue = recorderPresenter.taskQueue
        var count = 0
        if (taskQueue != null) {
            val layers = taskQueue.layers
            if (layers != null) {
                count = layers.size
            }
        }
        val broadcast = Intent(getServiceClassName())
        broadcast.putExtra("BroadcastReceiverType", "OnRecordingStated")
        broadcast.putExtra("RecordingState", editType.value)
        broadcast.putExtra("FromEditing", true)
        broadcast.putExtra("LayersCount", count)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadcast)
    }

    /**
     * Needs a positive recordedLength() and a positive number of available seconds for this
     * position and state. The recorder gets the files directory before it starts, and then the
     * timer, sample rate and presenter state follow in that order. Every false return has already
     * broadcast a failure: Reason 12 when no seconds are left, the IDLE_MODE failure when nothing
     * is recorded.
     */
    private fun startRecordingLayer(
        minScreenWidth: Int,
        progress: Long,
        state: AudioRecordingState
    ): Boolean {
        val length = RecordedFileHelper.recordedLength()
        if (length > 0) {
            recorder.directory = getFileDir()
            var availableSeconds = recorderPresenter.availableRecordingSeconds(progress, state)
            if (availableSeconds <= 0) {
                broadcastRecordingFailed()
                return false
            }
            val layersCount = recorderPresenter.layersCountTaskQueue()
            val date = recorderPresenter.date
            recorder.startRecording(layersCount, availableSeconds, date)
            val wide = UserSettingsQueries.isWideScreen(minScreenWidth)
            recorderPresenter.startTimer(wide, progress, state)
            // The sample rate is read only after startRecording and then passed to the presenter.
            val sr = recorder.sampleRate
            recorderPresenter.updateSampleRate(sr)
            val stopwatchCount = recorderPresenter.stopwatchCount
            recorderPresenter.audioRecordingStarted(stopwatchCount, state)
            return true
        }
        broadcastRecordingFailedWith(AudioRecordingState.IDLE_MODE)
        return false
    }

    /**
     * Used on StopService and when a call arrives with no task queue: it stops, resets with true
     * and ends the service.
     */
    private fun stopRecordingAndService() {
        stopRecording()
        resetRecorder(true)
        stopSelf()
    }

    /**
     * Only flags the stop; the Runnable already posted to the Handler still runs one more tick
     * before it sees stopRequested.
     */
    private fun cancelSampling() {
        recordingState.isRecording = false
        stopRequested = true
    }

    /**
     * Reads every cached level, maps each through AmplitudeCurves.curve, renders the result with
     * the current state and ends sampling. With registerImmediately, a non-recording state whose
     * index is -1 gets the level count as its index. For example, 120 cached levels set index 120,
     * just past the last level. An unreadable cache sends an empty list.
     */
    private fun dispatchAmplitudes(registerImmediately: Boolean) {
        val state = recordingState
        val isReadable = audioEngine.isReadable()
        stopRequested = true
        isSampling = false
        val amplitudes = if (isReadable) {
            val engine = audioEngine
            val readFloats = engine.readFloats()
            val curve = AmplitudeCurves.curve
            readFloats.mapTo(ArrayList(readFloats.size)) { curve.invoke(it) }
        } else {
            emptyList()
        }
        if (registerImmediately && !state.isRecording && state.index == -1) {
            state.index = amplitudes.size
        }
        // Captures the levels and state now, but reads and resets sampleCount when it runs, which
        // may be later if the call is queued.
        val notifyTask = {
            val taskQueueListener = taskQueueListener
            if (taskQueueListener != null) {
                val unmanagedAmplitudes = amplitudes
                val currentState = state
                taskQueueListener.render(unmanagedAmplitudes, currentState.isRecording,
                    sampleCount, currentState.index, currentState.recordingType)
            }
            sampleCount = 0
        }
        // Until a renderer is attached, the update is queued
        if (taskQueueListener == null) {
            pendingCallbacks.add(notifyTask)
        } else {
            notifyTask.invoke()
        }
    }

    /**
     * The update is skipped when the Subject extra is missing.
     */
    private fun handleUpdateSubject(intent: Intent) {
        val subject = intent.getParcelableExtra<Subject>("Subject")
        if (subject != null) {
            recorderPresenter.updateSubject(subject)
        }
    }

    /**
     * Called from onCreate so the service is in the foreground before it handles commands. The
     * channel is ensured before the builder is bound to it on API 26 and up. The content intent
     * reopens HomeActivity, reusing an instance already on top of the stack.
     */
    private fun startForegroundNotification() {
        val context = applicationContext
        context?.let {
            NotificationChannels.ensureChannel(it, "com.garmevex.notifications.upload")
            val title = it.getString(R.string.default_service_running_background,
                it.getString(R.string.audio_recorder_service))
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(it, "com.garmevex.notifications.upload")
            } else {
                @Suppress("DEPRECATION")
                NotificationCompat.Builder(it)
            }
            val intentToStart = Intent(it, HomeActivity::class.java)
            intentToStart.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // FLAG_IMMUTABLE exists only from API 23, and recent Android versions refuse a
            // PendingIntent that has no mutability flag.
            val pendingIntent = PendingIntent.getActivity(it, 0, intentToStart,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
            builder.setSmallIcon(R.mipmap.status_bar_logo)
                .setContentTitle(title)
                .setContentText(it.getString(R.string.stop_recorder_service))
                .setContentIntent(pendingIntent)
            builder.setColor(ContextCompat.getColor(it, R.color.colorAccentPrimary))
            val notification = builder.build()
            // Id 2 identifies this notification; a later startForeground call with the same id
            // replaces it.
            startForeground(2, notification)
        }
    }

    /**
     * Returns true when recording must not start, after broadcasting OnRecordingFailed. Reason 0
     * means the microphone is unavailable; Reason 1 means recordedLength() is not positive. The
     * microphone is checked first, so only one failure is ever sent per call.
     */
    private fun checkRecordingPreconditions(): Boolean {
        if (!checkRecordingCondition(false)) {
            val intent = Intent(getServiceClassName())
            intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
            intent.putExtra("Reason", 0)
            intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
            val taskQueue = recorderPresenter.taskQueue
            var count = 0
            if (taskQueue != null) {
                val layers = taskQueue.layers
                if (layers != null) {
                    count = layers.size
                }
            }
            intent.putExtra("LayersCount", count)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            return true
        }
        if (!checkRecordingCondition(true)) {
            val intent = Intent(getServiceClassName())
            intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
            intent.putExtra("Reason", 1)
            intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
            val taskQueue = recorderPresenter.taskQueue
            var count = 0
            if (taskQueue != null) {
                val layers = taskQueue.layers
                if (layers != null) {
                    count = layers.size
                }
            }
            intent.putExtra("LayersCount", count)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            return true
        }
        return false
    }

    /**
     * false selects the microphone check; true selects the check that recordedLength() is
     * positive.
     */
    private fun checkRecordingCondition(hasRecordedLength: Boolean): Boolean {
        if (hasRecordedLength) {
            return RecordedFileHelper.recordedLength() > 0
        }
        return recorder.isMicrophoneAvailable()
    }

    /**
     * Starts a fresh task queue with processing cleared and needsMerge set, because nothing has
     * been mixed for it yet.
     */
    private fun resetTaskQueue() {
        needsMerge = true
        setProcessing(false)
        recorderPresenter.createTaskQueue()
    }

    /**
     * Recording is stopped before the queue is deleted, and the amplitude cache files are purged
     * after the delete request.
     */
    private fun handleDeleteTask(intent: Intent) {
        val resetAfterDelete = intent.getBooleanExtra("ResetAfterDelete", false)
        stopRecording()
        recorderPresenter.deleteTaskQueue(resetAfterDelete)
        AmplitudeCache.purge(File(getFileDir()))
    }

    /**
     * Runs queued render calls in order, then empties the list. Call it after setting
     * taskQueueListener: a call run without a renderer renders nothing and only resets
     * sampleCount.
     */
    fun runPendingCallbacks() {
        val it = pendingCallbacks.iterator()
        while (it.hasNext()) {
            val callback = it.next()
            callback.invoke()
        }
        pendingCallbacks.clear()
    }

    /**
     * Opens the amplitude cache for this task's uuid and runs AudioFileCleaner.clear for that uuid
     * when the cache holds no data. An expired timer resets recordingState, and an expired timer
     * or a date change forces a dispatch. The broadcast carries the queue, states, layer count,
     * total duration and the position to show.
     */
    override fun onTaskQueueUpdated(taskQueue: TaskQueue, timerExpired: Boolean, dateChanged: Boolean) {
        val cacheDir = applicationContext.filesDir
        audioEngine.open(cacheDir, taskQueue.uuid)
        if (!audioEngine.hasData()) {
            AudioFileCleaner.clear(applicationContext, taskQueue.uuid)
        }
        if (timerExpired) {
            recordingState =
                RecordingState.default
        }
        var shouldDispatch = timerExpired || dateChanged
        if (shouldDispatch) {
            // A state without an index (as reset above) records the current end index, so the
            // timeline's cursor stands at the end of the loaded recording, not at its start.
            dispatchAmplitudes(true)
        }
        isPendingUpdate = false
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskCreatedOrUpdated")
        intent.putExtra(
            "TaskQueue",
            recorderPresenter.getUnmanagedTaskQueue(taskQueue)
        )
        intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
        intent.putExtra("Recording", isRecording())
        intent.putExtra("StateChangedBackground", consumeStateChangedBackground())
        intent.putExtra("NotifyProcessingState", processing)
        val lastLayer = recorderPresenter.taskQueue
        var count = 0
        if (lastLayer != null) {
            val layers = lastLayer.layers
            if (layers != null) {
                count = layers.size
            }
        }
        intent.putExtra("LayersCount", count)
        intent.putExtra("TotalMilliseconds", recorderPresenter.totalDurationOfLoadedTaskQueue())
        // A saved seek position wins; otherwise the cursor goes to the end of the last layer.
        // savedProgress is not cleared here, so later updates reuse it until a new value arrives.
        val lastPosition = if (savedProgress > 0) {
            savedProgress
        } else {
            recorderPresenter.endPositionOfLastLayer()
        }
        intent.putExtra("Progress", lastPosition)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * A delete made by the user resets the recorder and starts a new queue in the same service;
     * any other delete stops the service.
     */
    override fun onTaskQueueDeleted(userAction: Boolean, creatingNew: Boolean) {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskDeleted")
        intent.putExtra("OnTaskDeletedReset", userAction)
        intent.putExtra("OnTaskDeletedTaskQueueEmpty", creatingNew)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        if (userAction) {
            resetRecorder(false)
            resetTaskQueue()
        } else {
            stopSelf()
        }
    }

    override fun onTaskQueueNotDeleted() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskNotDeleted")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * The recorder is reset before the broadcast and once more on the user-action path, which then
     * creates a new queue. Any other save stops the service.
     */
    override fun onTaskQueueDraftSaved(userAction: Boolean) {
        resetRecorder(false)
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskSavedDraft")
        intent.putExtra("OnTaskSavedDraftReset", userAction)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        if (userAction) {
            resetRecorder(false)
            resetTaskQueue()
        } else {
            stopSelf()
        }
    }

    override fun onTaskQueueDraftSaveError() {
        resetRecorder(false)
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnTaskSaveDraftError")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Files directory used for layer files, the master file and the amplitude cache purge.
     */
    override fun getFileDir(): String {
        return applicationContext.getFilesDirPath()
    }

    override fun getLayerPath(): String {
        return recorder.filePath
    }

    override fun isRecording(): Boolean {
        return recorder.isRecording
    }

    override fun notifyException(e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    /**
     * Once the upload starts, the recorder and queue are reset, leaving the service ready for a
     * new task.
     */
    override fun notifyTaskQueueStartingUpload() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnUploadStarted")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        resetRecorder(false)
        resetTaskQueue()
    }

    override fun finishRecorder() {
        stopRecording()
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "TaskFinished")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Sets needsMerge and clears processing even when nothing is recording, so callers use it as a
     * reset step before merging, deleting or finishing.
     */
    private fun stopRecording() {
        needsMerge = true
        setProcessing(false)
        if (recorder.isRecording) {
            recorder.stopRecording()
        }
    }

    /**
     * With no enabled renderer, the change is flagged for the next state broadcast. Without a task
     * queue, the whole service stops. With a non-empty queue, recording stops and
     * OnRecordingFailed with Reason 11 is sent. An empty queue is left alone. resumeAfterCall is
     * captured before stopping, while isRecording still reflects the call's interruption.
     */
    private fun handlePhoneStartedRinging() {
        val taskQueueListener = taskQueueListener
        if (taskQueueListener == null || !taskQueueListener.isEnabled()) {
            stateChangedInBackground = true
        }
        if (recorderPresenter.taskQueue == null) {
            resumeAfterCall = recorder.isRecording
            stopRecordingAndService()
            return
        }
        if (!recorderPresenter.isTaskQueueEmpty()) {
            resumeAfterCall = recorder.isRecording
            stopRecording()
            val intent = Intent(getServiceClassName())
            intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
            intent.putExtra("Reason", 11)
            intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
            var count = 0
            val lastTask = recorderPresenter.taskQueue
            if (lastTask != null) {
                val layers = lastTask.layers
                if (layers != null) {
                    count = layers.size
                }
            }
            intent.putExtra("LayersCount", count)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    /**
     * Nothing happens without a task queue. With ForceDraft, a queue that has content or a subject
     * and is still NOT_READY or DRAFT is saved as a draft with a notification. An empty queue
     * without a subject is discarded through handleTaskEmpty. Every other case asks the UI to
     * confirm deletion.
     */
    private fun handleBackButtonPress(intent: Intent) {
        val forceSaveOnBack = intent.getBooleanExtra("ForceDraft", false)
        val draftStatuses = arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value)
        val taskQueue = recorderPresenter.taskQueue ?: return
        if (forceSaveOnBack
            && (!recorderPresenter.isTaskQueueEmpty() || recorderPresenter.isSubjectSetTaskQueue())
            && draftStatuses.contains(taskQueue.uploadStatus)) {
            val resetAfterSave = intent.getBooleanExtra("ResetAfterSaveDraft", false)
            recorderPresenter.saveAsDraftTaskQueue(true, resetAfterSave)
        } else if (recorderPresenter.isTaskQueueEmpty() && !recorderPresenter.isSubjectSetTaskQueue()) {
            handleTaskEmpty()
        } else {
            val prompt = Intent(getServiceClassName())
            prompt.putExtra("BroadcastReceiverType", "NotifyDeleteTask")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(prompt)
        }
    }

    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? {
        return contentResolver.openInputStream(uri)
    }

    override fun opusComplexity(): OpusComplexity {
        return UserSettingsQueries.getOpusComplexity()
    }

    override fun notifyAudioRecordingStateChanged(audioRecordingState: AudioRecordingState) {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "NotifyRecordingStateChanged")
        intent.putExtra("RecordingState", audioRecordingState.value)
        intent.putExtra("Recording", isRecording())
        // Read-and-clear, so the background flag appears only in this broadcast.
        val backgroundChanged = consumeStateChangedBackground()
        intent.putExtra("StateChangedBackground", backgroundChanged)
        val dateloaded = recorderPresenter.taskQueue
        var count = 0
        if (dateloaded != null) {
            val layers = dateloaded.layers
            if (layers != null) {
                count = layers.size
            }
        }
        intent.putExtra("LayersCount", count)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun notifyUpdateTimer(milliSeconds: Long) {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "NotifyUpdateTimer")
        intent.putExtra("TotalMilliseconds", milliSeconds)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onInvalidToken() {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "TaskFinished")
        intent.putExtra("OnInvalidToken", true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Logs the failure as an IllegalStateException and keeps needsMerge set, so the next playback
     * request mixes again.
     */
    override fun onRecordingMixError(reason: Int) {
        LoggerDelegate.emitter?.invoke(IllegalStateException("Audio mix failure, reason: $reason"))
        needsMerge = true
        setProcessing(false)
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnMergeError")
        intent.putExtra("Reason", reason)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Marks the mix as current, so the next playback request reuses the master file without
     * mixing.
     */
    override fun onRecordingMixedToPlayback(uuid: String, absolutPath: String) {
        needsMerge = false
        setProcessing(false)
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "MergeToPlaybackCompleted")
        intent.putExtra("uuid", uuid)
        intent.putExtra("AbsoluteAudioPath", absolutPath)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Hands the uuid to RecorderUploadService with action AddUpload. startForegroundService is
     * required to start a service from the background on API 26 and up.
     */
    override fun onRecordingMixedToUpload(uuid: String) {
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "MergeToUploadCompleted")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        val uploadIntent = Intent(applicationContext, RecorderUploadService::class.java)
        uploadIntent.action = "AddUpload"
        uploadIntent.putExtra("uuid", uuid)
        ContextCompat.startForegroundService(applicationContext, uploadIntent)
    }

    /**
     * A recorder failure ends sampling and sends Reason 1000 with the current state and layer
     * count. Unlike broadcastRecordingFailedWith, it leaves needsMerge and processing unchanged.
     */
    override fun onFailure() {
        cancelSampling()
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
        intent.putExtra("Reason", 1000)
        intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
        var count = 0
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue != null) {
            val layers = taskQueue.layers
            if (layers != null) {
                count = layers.size
            }
        }
        intent.putExtra("LayersCount", count)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onLayerFinished(total: Long, progress: Long) {
        // The layer is done: sampling stops, and the timeline takes the cached levels.
        cancelSampling()
        dispatchAmplitudes(false)
        val taskQueue = recorderPresenter.taskQueue
        // The layers are copied into a list before filtering. HasValidLayers is true when any
        // layer has a duration other than -1, or when the queue has a subject. For example,
        // durations [-1, 4000] give true, and [-1] with no subject gives false.
        val layers = taskQueue?.layers?.toList() ?: arrayListOf()
        val recordingDuration =
            if (layers.isEmpty()) {
                false
            } else {
                val validLayers = layers.filter { it.duration != -1L }
                validLayers.size > 0
            }
        val hasSubject = taskQueue?.subject != null
        val hasValidLayers = recordingDuration || hasSubject
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnLayerFinished")
        intent.putExtra("TotalMilliseconds", total)
        intent.putExtra("Progress", progress)
        intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
        intent.putExtra("HasValidLayers", hasValidLayers)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onLayerAdded() {
        val taskQueue = recorderPresenter.taskQueue
        val layers = taskQueue?.layers
        // Unlike onLayerFinished, any layer counts here, whatever its duration.
        val hasLayers = if (layers != null) !layers.isEmpty() else false
        val hasSubject = taskQueue?.subject != null
        val hasValidLayers = hasLayers || hasSubject
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnLayerAdded")
        intent.putExtra("HasValidLayers", hasValidLayers)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onBind(intent: Intent?): IBinder = localBinder

    /**
     * Injection must come first because recorderPresenter and mainThread are lateinit. The
     * foreground notification follows super.onCreate. The presenter then attaches this view,
     * starts Realm if closed and loads the user, before the recorder gets its executor and phone
     * events are registered.
     */
    override fun onCreate() {
        audioComponent.injectRecorder(this)
        super.onCreate()
        startForegroundNotification()
        recorderPresenter.attachView(this)
        recorderPresenter.startRealmIfClosed()
        recorderPresenter.loadUser()
        recorder.mainExecutor = mainThread
        eventBridge.register(this)
    }

    /**
     * Phone events are unregistered before the audio record is released and the presenter is
     * destroyed.
     */
    override fun onDestroy() {
        eventBridge.unregister(this)
        recorder.releaseAudioRecord()
        recorderPresenter.destroy()
        super.onDestroy()
    }

    /**
     * Each action maps to one handler, and unknown actions do nothing. A null intent or action
     * ends early. START_NOT_STICKY tells the system not to recreate the service with a null intent
     * after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return START_NOT_STICKY
        }
        when (intent.action ?: return START_NOT_STICKY) {
            "StartEditing" -> handleStartEditing(intent)
            "PHONE_STOPPED_RINGING" -> endPhoneCall()
            "FinishRecordingLayer" -> stopRecording()
            "InsertTaskAttachment" -> {
                // A missing attachment Uri ends the command early.
                val attachmentUri =
                    intent.getParcelableExtra<Uri>("TaskAttachmentUri") ?: return START_NOT_STICKY
                val filesDirPath = applicationContext.getFilesDirPath()
                val cacheDir = File(filesDirPath)
                val resolver = contentResolver
                val attachmentName = getDisplayName(resolver, attachmentUri)
                val isLocalImportAction = intent.getBooleanExtra("TaskAttachmentInclude", false)
                recorderPresenter.insertTaskAttachment(
                    attachmentUri,
                    cacheDir,
                    attachmentName,
                    isLocalImportAction
                )
            }
            "ResetInvalidRecorderState" -> recorderPresenter.resetInvalidRecorderState()
            "StartRecording" -> handleStartRecording(intent)
            "RemoveTaskAttachment" -> {
                // A missing id (-1) or any negative id is ignored.
                val attachmentId = intent.getIntExtra("TaskAttachmentId", -1)
                if (attachmentId >= 0) {
                    val filesDirPath = applicationContext.getFilesDirPath()
                    recorderPresenter.removeTaskAttachment(attachmentId, File(filesDirPath))
                }
            }
            "SaveDraft" -> handleSaveDraft(intent)
            "StopService" -> stopRecordingAndService()
            "SyncShared" -> broadcastProcessingState()
            "UpdateSubject" -> handleUpdateSubject(intent)
            "SetupIfNeeded" -> setupPresenter()
            "StartMergeUpload" -> handleStartMergeUpload()
            "RefreshTaskQueue" -> broadcastTaskLoaded()
            "UpdateNote" -> recorderPresenter.updateNote(intent.getStringExtra("Note") ?: "")
            "LoadGroup" -> broadcastGroupLoaded()
            "UpdatePriority" -> recorderPresenter.updatePriority(intent.getIntExtra("Priority", 0))
            "SeekBarLastProgress" -> savedProgress = intent.getIntExtra("Progress", 0)
            "LoadSubject" -> broadcastSubjectLoaded()
            "LoadTaskQueue" -> handleLoadTaskQueue(intent)
            "StartMergePlayback" -> handleMergeToPlayback()
            "PHONE_STARTED_RINGING" -> handlePhoneStartedRinging()
            "LoadDocumentType" -> broadcastDocumentTypeLoaded()
            "HandleBackButtonPress" -> handleBackButtonPress(intent)
            "UpdateDocumentType" -> recorderPresenter.updateDocumentType(intent.getIntExtra("DocumentTypeId", 0))
            "CreateTaskQueue" -> resetTaskQueue()
            "LoadPriority" -> broadcastPriorityLoaded()
            "DeleteTask" -> handleDeleteTask(intent)
            "UpdateGroup" -> recorderPresenter.updateGroup(intent.getIntExtra("GroupId", 0))
            else -> {
                // unrecognized action, ignore
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Writes the recorder's current level into the cache at the place given by the state's
     * EditMode: appended, inserted at index or overwritten at index. NONE writes nothing and
     * returns 0. A failed write is sent to the logger, and the level is still returned.
     */
    fun captureAmplitude(state: RecordingState): Float {
        recordingState = state

        val appendMode: CacheAppendMode = when (state.recordingType) {
            EditMode.NONE -> return 0f
            EditMode.APPEND -> CacheAppendMode.Append
            EditMode.INSERT -> CacheAppendMode.Insert(state.index)
            EditMode.OVERWRITE -> CacheAppendMode.Overwrite(state.index)
        }

        val level = recorder.level
        try {
            audioEngine.write(appendMode, level)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }

        return level
    }

    /**
     * Every recorder state change is handled as a failure, with a broadcast and notifications.
     */
    override fun onStateChanged(state: AudioRecordingState) = broadcastRecordingFailedWith(state)

    /**
     * Ends sampling, marks a new mix as needed, clears processing and, if the recorder is still
     * running, tells the presenter the recording finished. It then sends Reason 1 and shows an
     * alert. RECORDING_MODE selects record_stopped_no_space; any other state selects
     * record_cannot_initialize_no_space.
     */
    private fun broadcastRecordingFailedWith(audioRecordingState: AudioRecordingState) {
        cancelSampling()
        needsMerge = true
        setProcessing(false)
        if (recorder.isRecording) {
            recorderPresenter.audioRecordingFinished()
        }
        val intent = Intent(getServiceClassName())
        intent.putExtra("BroadcastReceiverType", "OnRecordingFailed")
        intent.putExtra("Reason", 1)
        intent.putExtra("RecordingState", recorderPresenter.audioRecordingState.value)
        var count = 0
        val taskQueue = recorderPresenter.taskQueue
        if (taskQueue != null) {
            val layers = taskQueue.layers
            if (layers != null) {
                count = layers.size
            }
        }
        intent.putExtra("LayersCount", count)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        AlertNotifications.show(
            applicationContext,
            R.string.record_stopped,
            if (audioRecordingState == AudioRecordingState.RECORDING_MODE) {
                R.string.record_stopped_no_space
            } else {
                R.string.record_cannot_initialize_no_space
            }
        )
        showRecordingStopped(this, RecordStopReason.UNKNOWN)
    }

    /**
     * A failed stop also broadcasts Reason 12. In every case the mix is marked stale and the
     * presenter is told the recording finished.
     */
    override fun onStopped(failed: Boolean) {
        if (failed) {
            broadcastRecordingFailed()
        }
        needsMerge = true
        recorderPresenter.audioRecordingFinished()
    }

    /**
     * Changes the current recordingState in place; a later startAmplitudeSampling or
     * captureAmplitude call with another state object replaces it.
     */
    fun setEditType(value: EditMode) {
        recordingState.recordingType = value
    }

    /**
     * Stores the state even when sampling does not start. Sampling starts only if the state is
     * recording and no loop is already running, and the first tick is posted with no delay.
     * isSampling stays true until dispatchAmplitudes clears it.
     */
    fun startAmplitudeSampling(state: RecordingState) {
        val isInAppend = state.isRecording
        recordingState = state
        if (!isInAppend) {
            return
        }
        if (isSampling) {
            return
        }
        isSampling = true
        stopRequested = false
        val generation = ++samplingGeneration
        isPendingUpdate = true
        sampleCount = 0
        // Handler() binds to the calling thread's Looper, so the caller's thread must have one;
        // every tick runs on that thread.
        val handler = Handler()
        // Samples the input level every 100 ms until a stop is requested
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A newer loop has started, so this one exits without sampling.
                if (generation != samplingGeneration) {
                    return
                }
                sampleCount++
                val isAppendMode = state.recordingType == EditMode.OVERWRITE
                if (isAppendMode) {
                    state.index++
                }
                captureAmplitude(state)
                // An insert's next level goes after the one just inserted.
                if (state.recordingType == EditMode.INSERT) {
                    state.index++
                }
                // The tick that sees the stop has still captured one last level before it ends the
                // loop.
                if (stopRequested) {
                    stopRequested = false
                    return
                }
                handler.postDelayed(this, 100)
            }
        }, 0)
    }
}
