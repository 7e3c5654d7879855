/*
 * Runs the recording screen by sending named actions as foreground-service intents to
 * RecorderService and PlaybackService, then updating the view and its cached task-queue fields
 * from their local broadcasts. A bound connection registers this fragment as the service's
 * listener and gives the timeline the live input level. The cursor position in milliseconds,
 * progress, is shared by the timeline listener, the broadcasts and render, and is sent with start,
 * edit and resume actions. onViewCreated registers the receivers and binds before it asks for a
 * new or stored queue, and onDestroyView undoes each of these. Leaving always goes through
 * leave(), after posting a result.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.factories.RecorderRouterModule
import app.di.task.RecorderComponent
import app.gl.AmplitudeCurves
import app.gl.AmplitudeSource
import app.gl.EditMode
import app.gl.PositionListener
import app.gl.RecordingState
import app.navigation.RecorderNavigator
import app.navigation.setResult
import app.recorder.RecorderContract
import app.task.adapter.RecorderSettingsAdapter
import app.ui.binding.FragmentRecorderBinding
import app.util.BitmapCache
import audio.WaveformRenderer
import base.BaseBindingFragment
import base.ComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog
import com.garmevex.speech.write.R
import kotlin.jvm.internal.Ref
import time.DurationFormat

/**
 * The recorder screen. It drives RecorderService through started-service actions, listens to the
 * service's local broadcasts, and is bound to the service so that the waveform reaches the
 * timeline.
 */
class RecorderFragment : BaseBindingFragment<FragmentRecorderBinding>(), RecorderContract,
    WaveformRenderer {

    companion object {
        /**
         * Both resultKey() and getTagName() return this full class name.
         */
        private val TAG = RecorderFragment::class.java.name

        /** Request code of the file chooser that RecorderNavigator opens. */
        const val requestCode = 4201

        fun resultKey(): String = TAG

        fun getTagName(): String = TAG
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRecorderBinding =
        BindingInflater

    /** Set by RecorderFragmentMembersInjector. */
    lateinit var recorderNavigator: RecorderNavigator

    /** The uuid of the task queue shown, from the arguments until the service loads one. */
    var uuid: String? = null
        /**
         * showTaskQueue replaces it with the uuid of whichever queue the service sends.
         */
        private set

    /**
     * These are cached copies of the queue's settings. showTaskQueue and the On…Loaded broadcasts
     * overwrite them, showSettings displays them, and they are the current choice passed to each
     * setting dialog.
     */
    private var taskQueue: TaskQueue? = null
    private var subject: Subject? = null
    private var group: Group? = null
    private var documentType: DocumentType? = null
    private var priority = 0
    /**
     * This is the cursor in milliseconds. It is divided by 100 for an amplitude index, so 12 340
     * ms gives index 123.
     */
    @Volatile
    private var progress = 0L
    /**
     * Broadcasts update this, starting from IDLE. Any other value makes the next start a forced
     * append.
     */
    private var recordingState = AudioRecordingState.IDLE_MODE
    /**
     * Playback broadcasts keep this in sync, and it decides whether the play button pauses,
     * resumes or asks for a new mix.
     */
    private var playback = PlayPauseStatus.INIT
    /**
     * While this is false, the first task-queue broadcast enables the timeline. It is reset in
     * onDestroyView so a recreated view gets enabled again.
     */
    private var loaded = false
    /**
     * This is a one-shot callback that leave() consumes and clears.
     */
    private var onClosed: (() -> Unit)? = null
    /**
     * This is non-null only while bound, and startSampling does nothing when it is null.
     */
    private var service: RecorderService? = null

    /**
     * A shared holder, so each RepeatingTask and the touch listener see the same handler.
     * Releasing the button or destroying the view clears it.
     */
    private val scrollHandler = Ref.ObjectRef<Handler?>()

    /**
     * This is built on first use, which is the inject call in onAttach.
     */
    private val component by lazy {
        RecorderComponent.builder()
            .appComponent(ComponentProvider.from(this).appComponent())
            .recorderRouterModule(RecorderRouterModule())
            .build()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast assumes the service returns its LocalBinder, that is, a binding within the
            // same process.
            val recorderService = (binder as RecorderService.LocalBinder).service
            service = recorderService
            // This makes the fragment the service's listener. onDestroyView sets it back to null
            // before unbinding.
            recorderService.taskQueueListener = this@RecorderFragment
            // While it records, the timeline draws the recorder's live input level.
            binding?.timelineView?.setAmplitudeCatcher(object : AmplitudeSource {
                // The level is read on every get, so the curve always reflects the recorder's
                // current input.
                override val amplitude: Float get() = AmplitudeCurves.curve(recorderService.recorder.level)
            })
            recorderService.runPendingCallbacks()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // This is called when the connection is lost. Sampling requests are then skipped until
            // a new connection.
            service = null
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts may still arrive while the fragment is detached, so they are ignored
            // then.
            if (!isAdded) return
            onServiceEvent(intent)
        }
    }

    /** PlaybackService's events for the recording (the recorder plays local files only). */
    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // PlaybackService broadcasts that do not carry FromRecorder belong to other screens
            // and are dropped.
            if (isAdded && intent.getBooleanExtra("FromRecorder", false)) onPlaybackEvent(intent)
        }
    }

    override fun onAttach(context: Context) {
        // Injection happens before anything else, so recorderNavigator is already set when it is
        // used below.
        component.inject(this)
        super.onAttach(context)
        // On a tablet the recorder lives in the home screen's own nav host (navHostRecorder), whose
        // graph has the tablet dialog actions; the navigator then works from that host.
        val host = parentFragment
        recorderNavigator.setFragment(if (host is NavHostFragment && host.id == R.id.navHostRecorder) host else this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value may be missing, empty or the literal string "null", and onViewCreated treats
        // all three as "create a new queue".
        uuid = arguments?.getString("uuid")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        BitmapCache.getSnapshot()?.let { binding.snapshotImageView.setImageBitmap(it) }
        // The timeline stays invisible until the first task-queue broadcast runs
        // EnableTimelineAction.
        binding.timelineView.visibility = View.INVISIBLE
        binding.bouncingAudioProgressBar.visibility = View.GONE
        binding.settingsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The amplitude at the timeline's centre is where an insert or overwrite starts; one
        // amplitude is sampled every 100 ms.
        binding.timelineView.setCenterAmplitudeUpdate(object : PositionListener {
            override fun onPosition(position: Int) {
                // The position is an amplitude index, so 57 becomes 5 700 ms.
                progress = position * 100L
            }
        })
        bindClickListeners(binding)

        // Both receivers are registered before any action is started, so the replies to the create
        // or load request are not missed.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiver, IntentFilter(RecorderService.getServiceClassName()))
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(playbackReceiver, IntentFilter(PlaybackService.className))
        val context = requireContext()
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        context.bindService(Intent(context, RecorderService::class.java), connection, Context.BIND_AUTO_CREATE)

        val uuid = uuid
        // The literal "null" counts as no uuid, the same as null or an empty string.
        if (uuid.isNullOrEmpty() || uuid == "null") {
            sendToService("CreateTaskQueue", AudioAddressExtras(context))
        } else {
            sendToService("LoadTaskQueue",
                RestoreExtras(context, uuid, arguments?.getBoolean("restoringFromStartup") ?: false))
        }
        sendToService("SetupIfNeeded")
    }

    override fun onDestroyView() {
        scrollHandler.element = null
        service?.taskQueueListener = null
        service = null
        // unbindService throws when the connection is not bound, and that error is only logged.
        try {
            requireContext().unbindService(connection)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playbackReceiver)
        // Clearing this lets the next view's first task queue enable the timeline again.
        loaded = false
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the file chooser opened with this request code is handled.
        if (requestCode != RecorderFragment.requestCode || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // The MIME type comes from the content resolver. "image/jpeg" gives true, while
        // "application/pdf" or an unknown type gives false.
        val isImage = requireContext().contentResolver.getType(uri)?.startsWith("image/") == true
        sendToService("InsertTaskAttachment", TaskAttachmentExtras(uri, isImage))
    }

    fun setLoadedFlag(loaded: Boolean) {
        this.loaded = loaded
    }

    /** True once the first task queue is shown and while the view exists. */
    fun ready(): Boolean = loaded && isAdded && binding != null

    override fun requestClose(onClosed: () -> Unit) {
        // The callback is kept until the service's reply leads to leave(), which then calls it
        // instead of popping the screen.
        this.onClosed = onClosed
        close()
    }

    /**
     * With drafts enabled the recording is saved as a draft; otherwise the service decides:
     * an empty queue is dropped, anything else asks whether to delete it.
     */
    override fun close() {
        if (arguments?.getBoolean("draftEnabled") == true) {
            sendToService("SaveDraft", NotifyExtras(false))
        } else {
            sendToService("HandleBackButtonPress", DraftResetExtras(false))
        }
    }

    override fun render(levels: List<Float>, isActive: Boolean, sampleRate: Int, bufferSize: Int, drawMode: EditMode) {
        // The action is built before posting, so it captures the arguments of this call.
        val action = TimelineRefreshAction(this, levels, isActive, sampleRate, bufferSize, drawMode)
        // When the view is already gone, post is skipped and the levels are dropped.
        view?.post {
            // Refilled, the timeline moves its centre (to its start when no index is sent); the
            // cursor stays where the service put it, at the end of a loaded recording.
            val position = progress
            action.invoke()
            // While recording, the cursor keeps whatever the refill set.
            if (!isActive) progress = position
        }
    }

    override fun isEnabled(): Boolean = isAdded && binding != null

    private fun sendToService(action: String, extras: (Intent) -> Unit = {}) =
        send(RecorderService::class.java, action, extras)

    private fun sendToPlayback(action: String, extras: (Intent) -> Unit = {}) =
        send(PlaybackService::class.java, action, extras)

    /**
     * The intent is dropped when the fragment has no context. On Android 8 and later, a service
     * started this way must call startForeground soon after it starts.
     */
    private fun send(service: Class<*>, action: String, extras: (Intent) -> Unit) {
        val context = context ?: return
        val intent = Intent(context, service)
        intent.action = action
        extras(intent)
        ContextCompat.startForegroundService(context, intent)
    }

    private fun bindClickListeners(binding: FragmentRecorderBinding) {
        binding.startRecordingButton.setOnClickListener {
            sendToService("StartRecording") { intent ->
                intent.putExtra("MinScreenWidth", resources.configuration.smallestScreenWidthDp)
                // Progress is sent here as a Long in milliseconds. ResumePlayback sends it as an
                // Int.
                intent.putExtra("Progress", progress)
                // Once a layer exists, recording again is a new layer at the end of the recording.
                intent.putExtra("ForceAppend", recordingState != AudioRecordingState.IDLE_MODE)
            }
        }
        binding.stopRecordingButton.setOnClickListener { sendToService("FinishRecordingLayer") }
        binding.insertRecordingButton.setOnClickListener { startEditing(AudioRecordingState.INSERT_MODE) }
        binding.overwriteRecordingButton.setOnClickListener { startEditing(AudioRecordingState.OVERWRITE_MODE) }
        binding.playPauseRecord.setOnClickListener {
            // From INIT, RecorderService first mixes the layers. Its MergeToPlaybackCompleted
            // broadcast then starts PlaybackService at the cursor.
            when (playback) {
                // paused, the service keeps its player; a resume plays from the timeline's position
                PlayPauseStatus.PLAYING -> sendToPlayback("PausePlayback") { it.putExtra("CanStopService", false) }
                PlayPauseStatus.PAUSED -> sendToPlayback("ResumePlayback") {
                    it.putExtra("Progress", progress.toInt())
                    it.putExtra("ForcePlayback", true)
                }
                else -> sendToService("StartMergePlayback")
            }
        }
        binding.uploadTaskButton.setOnClickListener { sendToService("StartMergeUpload") }
        binding.closeButton.setOnClickListener { close() }
        // Both cancel and reject ask for the same confirmation before deleting.
        binding.cancelRecordingButton.setOnClickListener { showDeleteDialog() }
        binding.rejectButton.setOnClickListener { showDeleteDialog() }
        binding.notesButton.setOnClickListener {
            // The current note, or an empty string when no queue is loaded yet, prefills the
            // dialog.
            dialogNavigator.showAddTaskNoteDialog(true, taskQueue?.note ?: "", viewLifecycleOwner,
                Observer<String> { note ->
                    dialogNavigator.resetState()
                    sendToService("UpdateNote") { it.putExtra("Note", note) }
                })
        }
        binding.attachmentButton.setOnClickListener { view ->
            val uuid = uuid ?: return@setOnClickListener
            // The dialog is anchored at the button's centre, in its parent's coordinates.
            recorderNavigator.showRecorderTaskAttachmentDialog(centerX(view), centerY(view), uuid,
                viewLifecycleOwner, Observer<RecorderTaskAttachmentDialog.AttachmentAction> { action ->
                    when (action) {
                        RecorderTaskAttachmentDialog.AttachmentAction.OPEN_FILE_MANAGER ->
                            recorderNavigator.openFileChooser()
                        RecorderTaskAttachmentDialog.AttachmentAction.SHOW_CAMERA_PHOTO_ACTIVITY ->
                            recorderNavigator.showCameraPhotoDialog(viewLifecycleOwner, Observer<Uri?> { uri ->
                                if (uri != null) sendToService("InsertTaskAttachment", TaskAttachmentExtras(uri, true))
                            })
                        else -> Unit
                    }
                })
        }
        binding.snapToStartButton.setOnClickListener {
            // startRecording takes an offset in amplitude steps, as onPlaybackEvent shows. A very
            // large negative offset moves the cursor as far toward the start as it goes, and the
            // positive one below does the same toward the end.
            this.binding?.timelineView?.startRecording(-Int.MAX_VALUE / 2)
        }
        binding.snapToEndButton.setOnClickListener {
            this.binding?.timelineView?.startRecording(Int.MAX_VALUE / 2)
        }
        bindScrollButton(binding.backwardButton)
        bindScrollButton(binding.forwardButton)
    }

    /**
     * While the button is held the timeline scrolls every 100 ms; after ten steps it goes five
     * times as fast.
     */
    private fun bindScrollButton(button: View) {
        button.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each press gets a new Handler on the main thread, plus a fresh step counter
                    // and stop flag, so a new press does not continue an earlier one.
                    val handler = Handler()
                    scrollHandler.element = handler
                    val stopped = Ref.BooleanRef()
                    val action = ScrollStepAction(Ref.IntRef(), this, stopped, 10, 1000, 5, view)
                    handler.post(RepeatingTask(action, scrollHandler, 100L))
                    // Returning true consumes the touch events, so the click is raised by hand on
                    // release.
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // This removes the next pending scroll step.
                    scrollHandler.element?.removeCallbacksAndMessages(null)
                    scrollHandler.element = null
                    view.performClick()
                    true
                }
                else -> false
            }
        }
    }

    private fun startEditing(mode: AudioRecordingState) {
        sendToService("StartEditing") { intent ->
            intent.putExtra("MinScreenWidth", resources.configuration.smallestScreenWidthDp)
            // The service receives the enum's ordinal, so reordering AudioRecordingState changes
            // what it decodes.
            intent.putExtra("EditType", mode.ordinal)
            intent.putExtra("Progress", progress)
        }
    }

    private fun showDeleteDialog() {
        recorderNavigator.showDeleteRecordingDialog(
            getString(R.string.delete_recording_title),
            getString(R.string.delete_recording_description),
            viewLifecycleOwner,
            Observer<Boolean> { confirmed ->
                if (confirmed == true) sendToService("DeleteTask") { it.putExtra("ResetAfterDelete", false) }
            })
    }

    private fun onSettingClick(view: View) {
        // The row's tag must be its index in showSettings' lists: 0 subject, 1 priority, 2 group,
        // 3 document type. Any other tag, or no tag, does nothing.
        when (view.tag as? Int) {
            // Without a uuid, the method returns without opening the dialog.
            0 -> recorderNavigator.showSubjectDialog(uuid ?: return, subject,
                arguments?.getBoolean("medicalMode") ?: false,
                arguments?.getBoolean("qrCodeEnabled") ?: false,
                arguments?.getBoolean("disablePatientSearch") ?: false,
                arguments?.getBoolean("disablePatientDateFilter") ?: false,
                viewLifecycleOwner, Observer<Subject> { subject ->
                    if (subject != null) sendToService("UpdateSubject", SubjectExtras(subject))
                })
            1 -> recorderNavigator.showPriorityDialog(centerX(view), centerY(view), priority,
                viewLifecycleOwner, Observer<Int> { value ->
                    sendToService("UpdatePriority") { it.putExtra("Priority", value) }
                })
            // 0 stands for no group selected.
            2 -> recorderNavigator.showGroupDialog(centerX(view), centerY(view), group?.id ?: 0, true,
                viewLifecycleOwner, Observer<Int> { value ->
                    sendToService("UpdateGroup") { it.putExtra("GroupId", value) }
                })
            // The document type dialog is given the current group id as well as the current type.
            3 -> recorderNavigator.showDocumentTypeDialog(centerX(view), centerY(view), group?.id ?: 0,
                documentType?.id ?: 0, true, viewLifecycleOwner, Observer<Int> { value ->
                    sendToService("UpdateDocumentType") { it.putExtra("DocumentTypeId", value) }
                })
        }
    }

    /**
     * This is the centre in parent coordinates, so left 100 and width 41 give 120.
     */
    private fun centerX(view: View): Int = view.left + view.width / 2

    private fun centerY(view: View): Int = view.top + view.height / 2

    private fun onServiceEvent(intent: Intent) {
        // Each broadcast carries its kind in BroadcastReceiverType, and kinds not listed are
        // ignored.
        when (intent.getStringExtra("BroadcastReceiverType")) {
            "OnTaskCreatedOrUpdated", "OnTaskLoaded" -> {
                // The queue is applied first, so the settings and title exist before the state and
                // timeline are updated.
                intent.getParcelableExtra<TaskQueue>("TaskQueue")?.let { showTaskQueue(it) }
                // Without this extra the shown time is kept rather than reset to 0.
                if (intent.hasExtra("TotalMilliseconds")) {
                    showTime(intent.getLongExtra("TotalMilliseconds", 0))
                }
                // A broadcast without Progress keeps the current cursor.
                progress = progressOf(intent)
                showRecordingState(intent)
                showProcessing(intent.getBooleanExtra("NotifyProcessingState", false))
                if (!loaded) EnableTimelineAction(this).invoke()
            }
            "NotifyUpdateTimer" -> showTime(intent.getLongExtra("TotalMilliseconds", 0))
            "NotifyRecordingStateChanged" -> showRecordingState(intent)
            "OnRecordingStated" -> {
                // From idle the service reports the state before the start; a layer now records.
                if (intent.getIntExtra("RecordingState", -1) == AudioRecordingState.IDLE_MODE.value)
                    // The intent is changed before showRecordingState reads it, so the buttons
                    // switch to recording.
                    intent.putExtra("RecordingState", AudioRecordingState.RECORDING_MODE.value)
                showRecordingState(intent)
                // This comes after showRecordingState, so the insert or overwrite mode it just set
                // selects the sampling mode.
                startSampling()
                // a new layer makes the played mix stale: the next play mixes again
                if (playback != PlayPauseStatus.INIT) sendToPlayback("StopPlaybackService")
                playback = PlayPauseStatus.INIT
            }
            "OnLayerFinished" -> {
                binding?.timelineView?.reset()
                // no longer recording: the timeline's cursor can be moved for an insert or overwrite
                binding?.timelineView?.finishRecording(false, EditMode.NONE)
                showTime(intent.getLongExtra("TotalMilliseconds", 0))
                progress = progressOf(intent)
                showRecordingState(intent)
                // Upload is allowed only when the service reports valid layers.
                binding?.uploadTaskButton?.isEnabled = intent.getBooleanExtra("HasValidLayers", false)
            }
            "OnLayerAdded" ->
                binding?.uploadTaskButton?.isEnabled = intent.getBooleanExtra("HasValidLayers", false)
            "OnRecordingFailed" -> {
                binding?.timelineView?.reset()
                showRecordingState(intent)
                // Reason 0 opens the permissions dialog, whose answer is ignored. Any other reason
                // shows a toast.
                if (intent.getIntExtra("Reason", -1) == 0) {
                    recorderNavigator.showPermissionsDialog(false, viewLifecycleOwner, Observer<Boolean> { })
                } else {
                    showMessage(R.string.record_stopped)
                }
            }
            "NotifyProcessingState" -> showProcessing(intent.getBooleanExtra("NotifyProcessingState", false))
            "MergeToPlaybackCompleted" -> startPlayback(intent)
            "OnMergeError", "OnStartMergeError" -> showMessage(R.string.recording_mix_error)
            "NotifyDeleteTask" -> showDeleteDialog()
            "OnSubjectLoaded" -> {
                subject = intent.getParcelableExtra("Subject")
                showSettings()
            }
            "OnGroupLoaded" -> {
                group = intent.getParcelableExtra("Group")
                showSettings()
            }
            "OnDocumentTypeLoaded" -> {
                // The group is replaced together with the document type, since the type dialog is
                // opened with the group's id.
                group = intent.getParcelableExtra("Group")
                documentType = intent.getParcelableExtra("DocumentType")
                showSettings()
            }
            "OnPriorityLoaded" -> {
                priority = intent.getIntExtra("Priority", 0)
                showSettings()
            }
            "OnTaskDeleted" -> if (!intent.getBooleanExtra("OnTaskDeletedReset", false)) leave()
            "OnTaskSavedDraft" -> if (!intent.getBooleanExtra("OnTaskSavedDraftReset", false)) leave()
            "OnTaskSaveDraftError" -> showMessage(R.string.recording_save_draft_error)
            "OnTaskEmpty", "TaskFinished", "MergeToUploadCompleted" -> leave()
        }
    }

    /** The service sends Progress as an Int or a Long, in milliseconds. */
    @Suppress("DEPRECATION")
    private fun progressOf(intent: Intent): Long = (intent.extras?.get("Progress") as? Number)?.toLong() ?: progress

    private fun showTaskQueue(taskQueue: TaskQueue) {
        this.taskQueue = taskQueue
        // The uuid from the queue replaces the one from the arguments.
        uuid = taskQueue.uuid
        subject = taskQueue.subject
        group = taskQueue.group
        documentType = taskQueue.documentType
        priority = taskQueue.priority
        val binding = binding ?: return
        binding.recorderTitle.text = subject?.name ?: getString(R.string.no_subject)
        val attachments = taskQueue.taskAttachments.size
        binding.attachmentButtonCounterTextView.text = attachments.toString()
        binding.attachmentButtonCounterContainer.visibility = if (attachments > 0) View.VISIBLE else View.GONE
        val hasNote = taskQueue.note.isNotEmpty()
        // The note counter shows only "1" or "0", because a queue has one note at most.
        binding.notesButtonCounterTextView.text = if (hasNote) "1" else "0"
        binding.notesButtonCounterContainer.visibility = if (hasNote) View.VISIBLE else View.GONE
        showSettings()
    }

    /**
     * A new adapter is built on every call. The order of the four lists must match the tags
     * onSettingClick expects.
     */
    private fun showSettings() {
        val binding = binding ?: return
        val keys = listOf(getString(R.string.subject), getString(R.string.priority),
            getString(R.string.group), getString(R.string.document_type))
        val values = listOf(subject?.name ?: getString(R.string.no_subject), priority.toString(),
            group?.name ?: "", documentType?.title ?: "")
        binding.settingsRecyclerView.adapter =
            RecorderSettingsAdapter(keys, emptyList(), values, View.OnClickListener { onSettingClick(it) })
    }

    private fun showTime(milliseconds: Long) {
        // This shows whole seconds, so 65 999 ms is formatted as 65 s.
        binding?.timeTextView?.text = DurationFormat.formatSeconds(milliseconds / 1000)
    }

    private fun showProcessing(processing: Boolean) {
        binding?.bouncingAudioProgressBar?.visibility = if (processing) View.VISIBLE else View.GONE
    }

    private fun showRecordingState(intent: Intent) {
        val value = intent.getIntExtra("RecordingState", -1)
        // A missing state (-1) keeps the previous one. Otherwise the value is used as an index
        // into values().
        if (value >= 0) recordingState = AudioRecordingState.values()[value]
        // An explicit Recording extra wins. Without it, recording, insert and overwrite count as
        // recording.
        val recording = intent.getBooleanExtra("Recording",
            recordingState == AudioRecordingState.RECORDING_MODE
                || recordingState == AudioRecordingState.INSERT_MODE
                || recordingState == AudioRecordingState.OVERWRITE_MODE)
        val binding = binding ?: return
        binding.startRecordingButton.visibility = if (recording) View.GONE else View.VISIBLE
        binding.stopRecordingButton.visibility = if (recording) View.VISIBLE else View.GONE
        // A missing LayersCount counts as 1, so the edit controls appear whenever nothing is
        // recording.
        val editable = !recording && intent.getIntExtra("LayersCount", 1) > 0
        binding.editController.visibility = if (editable) View.VISIBLE else View.GONE
        binding.insertRecordingButton.isEnabled = editable
        binding.overwriteRecordingButton.isEnabled = editable
        binding.titleAboveFabButton.visibility = View.VISIBLE
        binding.titleAboveFabButton.setText(
            if (recording) R.string.recording_in_progress else R.string.press_the_button_to_record)
        val hide = HideViewWhenReady(this, binding.titleAboveFabButton)
        // The hint is hidden only after recording has run for two seconds. While idle it stays
        // visible.
        if (recording) binding.root.postDelayed({ hide.invoke() }, 2000L)
    }

    /**
     * The waveform follows the recording: appended at the end, or written at the position of the
     * edit, one amplitude per 100 ms.
     */
    private fun startSampling() {
        // Any state other than insert or overwrite appends to the recording.
        val mode = when (recordingState) {
            AudioRecordingState.INSERT_MODE -> EditMode.INSERT
            AudioRecordingState.OVERWRITE_MODE -> EditMode.OVERWRITE
            else -> EditMode.APPEND
        }
        // Sampling starts at the cursor's amplitude index, so 12 340 ms gives 123.
        service?.startAmplitudeSampling(RecordingState(true, mode, (progress / 100).toInt()))
        binding?.timelineView?.finishRecording(true, mode)
    }

    /**
     * The mix result and the cursor's amplitude index go to PlaybackService as the start point.
     */
    private fun startPlayback(mergeIntent: Intent) =
        sendToPlayback("StartPlayback", PlaybackIntentExtras(mergeIntent, (progress / 100).toInt()))

    private fun onPlaybackEvent(intent: Intent) {
        val type = intent.getStringExtra("BroadcastReceiverType")
        if (type == "OnCurrentPositionUpdated" || type == "OnPaused") {
            // the timeline's cursor follows the playback, one amplitude a 100 ms
            binding?.timelineView?.startRecording(intent.getIntExtra("Progress", 0) / 100 - (progress / 100).toInt())
        }
        // Pausing or finishing shows up here and changes what the next button press sends.
        when (type) {
            "NotifyPlayingChanged" -> binding?.playPauseRecordButton?.isSelected = intent.getBooleanExtra("Playing", false)
            "OnPrepared", "OnResume" -> playback = PlayPauseStatus.PLAYING
            "OnPaused" -> playback = PlayPauseStatus.PAUSED
            "OnFinished", "OnStopped", "OnError", "OnPlaybackInvalidated" -> playback = PlayPauseStatus.INIT
        }
    }

    private fun showMessage(textRes: Int) {
        // Without a context, no message is shown.
        context?.let { Toast.makeText(it, textRes, Toast.LENGTH_LONG).show() }
    }

    /**
     * Tells the opener that the recorder is done, then leaves through the callback that
     * requestClose stored, or by popping this screen.
     */
    private fun leave() {
        // A detached fragment can neither post a result nor navigate.
        if (!isAdded) return
        // The result is just Unit, a signal that the recorder has finished.
        setResult(resultKey(), Unit)
        HideLayoutAction(this) {
            val callback = onClosed
            // The callback is cleared before it is called, so it runs only once.
            onClosed = null
            if (callback != null) callback() else findNavController().popBackStack()
        }.invoke()
    }
}
