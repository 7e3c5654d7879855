/*
 * Drives a recording session for one task queue stored in Realm. It creates or loads the queue by
 * uuid, records each recording pass as a layer, and keeps group, document type, subject, note,
 * priority and attachments in sync through update interactors. It mixes layers for playback and
 * hands the queue to upload, or saves it as a draft. The presenter holds one Realm instance,
 * reopened when closed, and a managed TaskQueue whose change listener pushes detached copies to
 * the view. Many entry points first call reloadTaskQueueIfNeeded, which closes the recorder once
 * the upload status leaves NOT_READY and DRAFT.
 */
package com.garmevex.dictate.rules.presenter.recorder

import android.net.Uri
import android.os.Handler
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.mixer.MixerStatus
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskAttachmentDelete
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.TaskQueueFields
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.deleteInvalidPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.logTaskLoaded
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateAudioSampleRate
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.FieldType
import com.garmevex.dictate.rules.helper.clearDate
import com.garmevex.dictate.rules.helper.convert
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.roundLastNumberDiffZero
import com.garmevex.dictate.rules.helper.toHexString
import id.DatePatterns
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmObjectChangeListener
import java.io.File
import java.security.MessageDigest
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import okio.buffer
import okio.sink
import okio.source
import org.threeten.bp.LocalDateTime
import taskexecutor.TaskPoster

/**
 * 90 minutes expressed in seconds, 5400, the same value as MAXIMUM_RECORDING.
 */
const val RECORDING_LIMIT_SECONDS = 90 * 60

private const val MAXIMUM_RECORDING = 5400

/**
 * The realm initializer opens the default Realm when the presenter is built, and destroy closes
 * it. The listeners on the queue and on the user's groups are registered on objects from that
 * instance.
 */
class RecorderPresenterImpl(
    val mainThread: TaskPoster,
    private val createTaskQueueInteractor: CreateTaskQueueInteractor,
    private val updateTaskQueueInteractor: UpdateTaskQueueInteractor,
    private val saveDraftTaskQueueInteractor: SaveDraftTaskQueueInteractor,
    private val deleteTaskQueueInteractor: DeleteTaskQueueInteractor,
    private val insertLayerInteractor: InsertLayerInteractor,
    private val finishLayerInteractor: FinishLayerInteractor,
    private val recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder,
    private val updateSubjectInteractor: UpdateSubjectInteractor,
    private val subjectHistoryInteractor: SubjectHistoryInteractor
) : RecorderPresenter {

    /**
     * Holds either the formatted timestamp used to build a new uuid or the uuid passed to
     * loadTaskQueue; empty means neither is set yet.
     */
    private var _date: String = ""
    /**
     * Backs uuid. Empty means no queue has been chosen, and createMasterFileName then derives a
     * new one.
     */
    private var _fileUuid: String = ""

    private var _audioRecordingState: AudioRecordingState = AudioRecordingState.IDLE_MODE
    private var _user: User? = null
    private var _selectedGroup: Group? = null
    private var _selectedDocumentType: DocumentType? = null
    private var _selectedSubject: Subject? = null

    // Replacing the task queue always requires the change listener to be attached again
    private var _taskQueue: TaskQueue? = null
        set(value) {
            field = value
            taskQueueChangeListenerAdded = false
        }
    
    /**
     * _startSeconds keeps the value a new recording was started from. _stopwatchCount is the
     * running count in milliseconds; the timer thread writes it, so it changes under the
     * presenter's lock.
     */
    private var _startSeconds = 0L
    private var _stopwatchCount = 0L

    /**
     * Only the Timer stored here may count. A replaced timer sees that it no longer matches and
     * stops.
     */
    private var stopwatchTimer: Timer? = null

    internal var view: RecorderPresenter.TaskQueueView? = null

    // Reopens the default instance whenever the current one was closed
    private var realm: Realm = Realm.getDefaultInstance()
        get() {
            if (field.isClosed) {
                field = Realm.getDefaultInstance()
            }
            return field
        }

    /**
     * True once taskQueueChangeListener is on the current managed queue; every attach site checks
     * it so the listener is not added twice.
     */
    private var taskQueueChangeListenerAdded = false

    override fun attachView(view: RecorderPresenter.TaskQueueView) {
        this.view = view
    }

    /**
     * Closes the open layer of the current queue. When the interactor finishes, the state becomes
     * STOPPED_MODE without a view notification, and updateTaskQueueLayer(false) reports the new
     * totals through onLayerFinished.
     */
    override fun audioRecordingFinished() {
        // A blank uuid means no queue was created, so there is no layer to finish.
        if (uuid.isBlank()) {
            return
        }

        finishLayerInteractor.finishLayer(uuid)
        finishLayerInteractor.execute(object : FinishLayerInteractor.Callback {
            override fun onFinished(uuid: String) {
                _audioRecordingState = AudioRecordingState.STOPPED_MODE
                updateTaskQueueLayer(false)
            }
        })
    }

    /**
     * Only recording modes are accepted: IDLE_MODE and STOPPED_MODE throw IllegalArgumentException
     * before any state changes.
     */
    override fun audioRecordingStarted(startTime: Long, audioRecordingState: AudioRecordingState) {
        if (audioRecordingState == AudioRecordingState.IDLE_MODE || audioRecordingState == AudioRecordingState.STOPPED_MODE)
            throw IllegalArgumentException("audioRecordingState is invalid")

        // This sets the backing field, so the view gets no state-change notification here.
        _audioRecordingState = audioRecordingState

        // The layer is built from the current layer count (0 for the first layer), the given start
        // time, -1 and the view's layer path. onLayerAdded runs once the interactor has inserted
        // it, and nothing is inserted when no view is attached.
        view?.let {
            val layerPath = it.getLayerPath()

            if (layerPath != null) {
                val layer = Layer(
                    layersCountTaskQueue(),
                    startTime,
                    -1,
                    layerPath,
                    audioRecordingState.value
                )

                insertLayerInteractor.insertLayerOn(uuid, layer) {
                    view?.onLayerAdded()
                }
            }
        }
    }

    /**
     * In OVERWRITE_MODE the given duration counts: 12,300 ms rounds up to 13 s and leaves 5,387.
     * In other modes the loaded queue's total is used, rounded up to whole seconds, and 0 is
     * returned once it reaches 5400; for example, 61,500 ms becomes 62 s and leaves 5,338.
     */
    override fun availableRecordingSeconds(durationMillis: Long, audioRecordingState: AudioRecordingState): Int {
        return when (audioRecordingState) {
            AudioRecordingState.OVERWRITE_MODE -> MAXIMUM_RECORDING - ceil(durationMillis.toFloat() / 1000).toInt()
            else -> {
                val durationSec = ceil(totalDurationOfLoadedTaskQueue().toFloat() / 1000).toLong()
                if (durationSec > Int.MAX_VALUE || durationSec >= MAXIMUM_RECORDING)
                    0
                else
                    MAXIMUM_RECORDING - durationSec.toInt()
            }
        }
    }

    /**
     * Reuses the current queue when it is still managed and valid, and otherwise inserts a new
     * one. The uuid comes from createMasterFileName, and group and document type defaults come
     * from the loaded user. An existing queue that is finished or invalid closes the recorder
     * instead, and nothing happens without a valid user.
     */
    override fun createTaskQueue() {
        createMasterFileName()

        val user = loadValidUser(realm)

        // A first or different user drops the previous group and document type choices, which
        // belonged to the old user.
        if (this.user == null || this.user?.id != user?.id) {
            _user = user
            _selectedGroup = null
            _selectedDocumentType = null
        }

        val user2 = user

        if (user2 != null) {
            // Defaults are taken from the user only when they are not marked old and are still
            // valid Realm objects.
            if (selectedGroup == null) {
                val group = user2.group
                if (group != null && !group.old && group.isValid)
                    _selectedGroup = group
            }

            if (selectedDocumentType == null) {
                val documentType = user2.documentType
                if (documentType != null && !documentType.old && documentType.isValid)
                    _selectedDocumentType = documentType
            }

            // A missing, invalid or unmanaged queue means there is no recording to resume, so the
            // state returns to IDLE_MODE.
            var needsResetRecordingState = false
            val resetState = { needsResetRecordingState = true }

            reloadTaskQueueIfNeeded()

            val taskQueue = taskQueue
            if (taskQueue == null) {
                resetState()
            }
            else if (!taskQueue.isValid) {
                resetState()
            }
            else if (!taskQueue.isManaged) {
                resetState()
            }
            else {
                try {
                    // A failure in logTaskLoaded is only reported, and validity is checked again
                    // once it returns.
                    logTaskLoaded(taskQueue)

                    if (!taskQueue.isValid) resetState()
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }

            if (needsResetRecordingState) {
                _audioRecordingState = AudioRecordingState.IDLE_MODE
            }

            // The queue is reloaded again, so a queue invalidated during the checks above is
            // fetched by uuid once more.
            reloadTaskQueueIfNeeded()

            this.taskQueue?.let {
                if (!it.isValid) {
                    LoggerDelegate.emitter?.invoke(
                        IllegalStateException("TaskQueue is invalidated even after reload, Realm is not keeping the object loaded and managed even after restoring its state")
                    )
                }

                // A queue whose upload status is no longer NOT_READY or DRAFT has left the
                // recorder, so it is dropped and the recorder closes.
                if (!it.isValid || isTaskFinished(it.uploadStatus)) {
                    _taskQueue = null

                    view?.finishRecorder()
                    return
                }
            }

            // A managed queue already exists and has been pushed to the view, so no new queue is
            // inserted.
            if (attachTaskQueueListener()) return

            // The subject is passed detached. If the copy fails, the failure is reported and the
            // queue is created without a subject.
            val subject: Subject? = try {
                selectedSubject?.let {
                    if (it.isManaged) realm.copyFromRealm(it)
                    else it
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                null
            }

            // A missing group or document type is sent as id -1.
            createTaskQueueInteractor.insert(
                uuid,
                user2.id,
                user2.priority,
                selectedGroup?.id ?: -1,
                selectedDocumentType?.id ?: -1,
                subject
            )
            createTaskQueueInteractor.execute(object : CreateTaskQueueInteractor.Callback {
                override fun taskQueueInserted(uuid: String) {
                    // The refresh brings this realm to its latest version, so the row written by
                    // the interactor can be read.
                    realm.refresh()
                    _taskQueue = getTaskQueue(realm, uuid)

                    this@RecorderPresenterImpl.taskQueue?.let {
                        if (isTaskFinished(it.uploadStatus)) {

                            _taskQueue = null

                            view?.finishRecorder()
                            return
                        }
                    }

                    // Attaches the change listener and sends the first copy of the new queue to
                    // the view.
                    attachTaskQueueListener()
                }
            })
        }
    }

    /**
     * With resetAfterDelete true, a queue with no layers and no subject is kept and
     * onTaskQueueNotDeleted is called. Otherwise the interactor gets the view's file dir and the
     * uuid and deletes the queue; the presenter then resets but keeps the user. The view receives
     * resetAfterDelete and whether the queue was empty.
     */
    override fun deleteTaskQueue(resetAfterDelete: Boolean) {
        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = taskQueue ?: return
            val view = view ?: return

            if (!taskQueue.isValid) return

            val taskQueueEmpty = taskQueue.layers.isEmpty() && taskQueue.subject == null

            if (resetAfterDelete && taskQueueEmpty) {
                view.onTaskQueueNotDeleted()
                return
            }

            deleteTaskQueueInteractor.directory = view.getFileDir()
            deleteTaskQueueInteractor.uuid = taskQueue.uuid
            deleteTaskQueueInteractor.execute(object : DeleteTaskQueueInteractor.Callback {
                override fun taskQueueDeleted() {
                    reset(reloadUser = false)
                    this@RecorderPresenterImpl.view?.onTaskQueueDeleted(resetAfterDelete, taskQueueEmpty)
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * reset runs before the realm closes, while the queue and user it clears listeners from still
     * belong to an open realm.
     */
    override fun destroy() {
        reset(reloadUser = true)
        _user = null
        realm.close()
        view = null
    }

    /**
     * Returns the start time plus the duration of the layer with the highest position, for example
     * 4,000 + 2,500 = 6,500. It returns -1 when there is no valid queue, no layer, or the last
     * layer is still open with duration -1.
     */
    override fun endPositionOfLastLayer(): Long {
        val taskQueue = taskQueue ?: return -1
        if (!taskQueue.isValid) return -1
        
        val layer = taskQueue.layers
            .asSequence()
            .sortedBy { it.position }
            .lastOrNull()

        if (layer != null && layer.duration != -1L) {
            return layer.startTime.plus(layer.duration)
        }
        
        return -1
    }

    /**
     * A managed, valid queue is copied out of Realm so the caller can keep it. Null, unmanaged and
     * invalid queues come back as given.
     */
    override fun getUnmanagedTaskQueue(queue: TaskQueue?): TaskQueue? {
        if (queue == null) return null
        return if (queue.isValid && queue.isManaged) realm.copyFromRealm(queue) else queue
    }

    override val date: String
        get() = _date

    override val selectedDocumentType: DocumentType?
        get() = _selectedDocumentType

    override val selectedGroup: Group?
        get() = _selectedGroup

    override val selectedSubject: Subject?
        get() = _selectedSubject

    override var startSeconds: Long
        get() = _startSeconds
        set(value) { _startSeconds = value }

    override var stopwatchCount: Long
        get() = _stopwatchCount
        set(value) {  _stopwatchCount = value }

    override val taskQueue: TaskQueue?
        get() = _taskQueue

    override val user: User?
        get() = _user

    override val uuid: String
        get() = _fileUuid

    /**
     * Copies the picked content into a local file while computing its MD5, stores the hex digest
     * on the attachment, and then asks the update interactor to insert it. A failure before the
     * update is queued is reported through LoggerDelegate and stops the insert.
     */
    override fun insertTaskAttachment(
        uri: Uri?,
        directory: File,
        name: String?,
        isDraft: Boolean
    ) {
        if (uri == null) return

        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = _taskQueue ?: return
            if (!taskQueue.isValid) return
            // A null result from convert ends the call without inserting anything.
            val file = TaskAttachmentQueue(
                taskQueue.userId,
                directory,
                uri,
                name,
                taskQueue.idAtServer,
                isDraft
            ).convert() ?: return

            // file.file is the uri opened below. If it is absent, the exception is caught by the
            // outer handler.
            val file2 = file.file ?: throw IllegalStateException(
                "Tried to write a file without temp URI"
            )
            val digest = MessageDigest.getInstance("MD5")

            try {
                // Reads 1 MiB blocks until the source is exhausted, writing each block to
                // localFile and feeding the same bytes to the digest, so the MD5 matches the
                // written content.
                view?.openInputStream(file2)?.use { inputStream ->
                    inputStream.source()?.buffer()?.let { bufferedSource ->
                        file.localFile.sink().buffer().use { bufferedSink ->
                            val byteArray = ByteArray(1024 * 1024)
                            while (!bufferedSource.exhausted()) {
                                val bytesRead = bufferedSource.read(byteArray)
                                if (bytesRead > 0) {
                                    bufferedSink.write(byteArray, 0, bytesRead)
                                    digest.update(byteArray, 0, bytesRead)
                                }
                            }
                        }
                        bufferedSource.close()
                    }
                }
            } catch (e: Exception) {
                // A failed copy returns before the digest is stored, so no attachment insert is
                // requested.
                LoggerDelegate.emitter?.invoke(e)
                return
            }

            file.taskAttachment.fileMd5 = digest.digest().toHexString()

            // Validity is checked again, because the queue may have been invalidated while the
            // file was copied.
            if (!taskQueue.isValid) return

            val uuid = taskQueue.uuid
            updateTaskQueueInteractor.update(uuid, FieldType.INSERT_ATTACHMENT, file.taskAttachment)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueAttachmentInserted() {}
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }

    }

    /**
     * Requires user settings with a non-empty ipmTable and hasPatients set. No user or no settings
     * gives false.
     */
    override fun isSubjectListEnabled(): Boolean {
        val userSettings = user?.userSettings ?: return false
        return userSettings.ipmTable.isNotEmpty() && userSettings.hasPatients
    }

    override fun isSubjectSetTaskQueue(): Boolean {
        val taskQueue = taskQueue ?: return false
        if (!taskQueue.isValid) { return false }
        return taskQueue.subject != null
    }

    override fun isTaskQueueEmpty(): Boolean {
        return layersCountTaskQueue() == 0
    }

    /**
     * NOT_READY and DRAFT are the only statuses that still allow a draft save; isTaskFinished
     * treats every other status as finished.
     */
    override fun isTaskQueueSavable(): Boolean {
        val taskQueue = taskQueue ?: return false
        val uploadStatus = taskQueue.uploadStatus
        return arrayOf(
            UploadStatus.NOT_READY.value,
            UploadStatus.DRAFT.value
        ).contains(uploadStatus)
    }

    /**
     * Reloads first, so a stale object is re-read by uuid. Returns 0 when there is still no valid
     * queue.
     */
    override fun layersCountTaskQueue(): Int {
        reloadTaskQueueIfNeeded()

        val taskQueue = taskQueue
        if (taskQueue == null || !taskQueue.isValid)
            return 0

        return taskQueue.layers.size
    }

    /**
     * Loads the queue for uuid into the presenter. Invalid pending queues are removed first; a
     * missing queue leads to createTaskQueue, and a finished one closes the recorder. Otherwise
     * the selections come from the queue, and the recording state follows the view and the layers.
     * The view receives a detached copy with the user's group and document type filled in where
     * the queue has none.
     */
    override fun loadTaskQueue(uuid: String, fromStart: Boolean) {
        deleteInvalidPendentTaskQueue(realm)

        // fromStart with an idle view resets the state to IDLE_MODE; an ongoing recording keeps
        // its state.
        val isRecording = view?.isRecording() == true
        if (fromStart && !isRecording) {
            _audioRecordingState = AudioRecordingState.IDLE_MODE
        }

        // _date also takes the uuid, so buildDateFileNameIfNeeded leaves it alone. If no queue
        // exists, createMasterFileName builds the new uuid as clearDate of this value.
        _date = uuid
        _fileUuid = uuid

        // wasNull reaches the view as the second argument of onTaskQueueUpdated.
        val wasNull = taskQueue == null

        _taskQueue = getTaskQueue(realm, uuid)

        // Any older groups listener is removed, so only one is active. When the user's groups
        // change and the queue's group is gone or marked old, a detached copy falls back to the
        // user's valid group and document type. The selections follow the copy and the view is
        // updated, but nothing is written to Realm here.
        _user?.groups?.removeAllChangeListeners()
        _user?.groups?.addChangeListener(RealmChangeListener<RealmList<Group>> {
            val taskQueue = taskQueue
            if (taskQueue != null) {
                val tq = if (taskQueue.isManaged && taskQueue.isValid) {
                    realm.copyFromRealm(taskQueue)
                } else {
                    taskQueue
                }

                val group = tq.group
                if (group != null) {
                    val foundGroup = it.firstOrNull { it.id == group.id && !it.old }

                    if (foundGroup == null) {
                        tq.group = _user?.group?.let { if (it.isValid) it else null }
                        tq.documentType = _user?.documentType?.let { if (it.isValid) it else null }

                        _selectedGroup = tq.group
                        _selectedDocumentType = tq.documentType

                        view?.onTaskQueueUpdated(tq, wasNull, fromStart)
                    }
                }
            }
        })

        if (taskQueue == null) {
            // Cleared so that createMasterFileName builds a fresh uuid for the new queue.
            _fileUuid = ""
            createTaskQueue()
            return
        }

        val taskQueue = taskQueue ?: return
        if (!taskQueue.isValid) { return }

        val finished = isTaskFinished(taskQueue.uploadStatus)
        if (finished) {
            _taskQueue = null

            view?.finishRecorder()
            return
        }

        _selectedGroup = taskQueue.group
        _selectedDocumentType = taskQueue.documentType

        logTaskLoaded(taskQueue)

        if (!taskQueue.isValid) { return }

        // With an idle view, a queue that has layers resumes in STOPPED_MODE, and a queue with no
        // layers keeps the current state. A recording view forces RECORDING_MODE.
        if (!isRecording)
            if (taskQueue.layers.isNotEmpty()) {
                _audioRecordingState = AudioRecordingState.STOPPED_MODE
            }

        if (isRecording) { _audioRecordingState = AudioRecordingState.RECORDING_MODE }

        val unmanagedTaskQueue = if (taskQueue.isManaged) {
            realm.copyFromRealm(taskQueue)
        } else {
            taskQueue
        }

        // These defaults apply only to the copy sent to the view.
        if (unmanagedTaskQueue.group == null) {
            unmanagedTaskQueue.group = _user?.group
        }

        if (unmanagedTaskQueue.documentType == null) {
            unmanagedTaskQueue.documentType = _user?.documentType
        }

        view?.onTaskQueueUpdated(unmanagedTaskQueue, wasNull, fromStart)

        if (!taskQueueChangeListenerAdded && taskQueue.isManaged) {
            taskQueue.removeAllChangeListeners()
            taskQueue.addChangeListener(taskQueueChangeListener)
            taskQueueChangeListenerAdded = true
        }


        // A fresh idle load finishes any layer left open and then reports the layer totals.
        if (fromStart && !isRecording) {
            updateTaskQueueLayer()
        }
    }

    /**
     * Reloads the valid user. When the user is missing or has changed, the group and document type
     * choices are cleared. Each empty choice is then filled from the user's own group or document
     * type, unless that is marked old.
     */
    override fun loadUser() {
        val user = loadValidUser(realm)

        if (_user == null || user == null || this.user?.id != user.id) {
            _selectedGroup = null
            _selectedDocumentType = null
            _user = user
        }

        _user?.let {
            it.group?.let {
                if (selectedGroup == null && !it.old)
                    _selectedGroup = it
            }
            it.documentType?.let {
                if (selectedDocumentType == null && !it.old)
                    _selectedDocumentType = it
            }
        }
    }

    /**
     * Mixes the layers for playback with both encoders off. On success the view gets the uuid and
     * the absolute path of the master file in its file dir; on failure it gets the mixer's status
     * code.
     */
    override fun mixAudioToPlayback() {
        mix(
            onMixed = { uuid ->
                try {
                    view?.let {
                        val masterFileName = File(it.getFileDir(), nameOfMasterFile(uuid)).absolutePath

                        it.onRecordingMixedToPlayback(uuid, masterFileName)
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            },
            onMixError = { taskQueueStatus -> view?.onRecordingMixError(taskQueueStatus) }
        )
    }

    /**
     * Throws IllegalStateException, with the MixerStatus value as text in the message, when there
     * is no valid queue or no layer. Otherwise it queues the subject history entry with
     * saveHistory passed through. It then tells the view the upload is starting and hands it the
     * queue uuid; no mixing happens here.
     */
    @Throws(Exception::class)
    override fun prepareToUpload(saveHistory: Boolean) {
        val taskQueue = taskQueue ?: throw IllegalStateException(MixerStatus.MIX_INVALID_TASK_QUEUE.value.toString())
        if (!taskQueue.isValid) throw IllegalStateException(MixerStatus.MIX_INVALID_TASK_QUEUE.value.toString())
        if (taskQueue.layers.isEmpty()) throw IllegalStateException(MixerStatus.MIX_NO_LAYERS.value.toString())

        val taskQueueUuid = taskQueue.uuid

        subjectHistoryInteractor.addSubjectHistory(taskQueueUuid, saveHistory)
        subjectHistoryInteractor.execute(
            object : SubjectHistoryInteractor.Callback {
                override fun completed() {
                }
            }
        )

        view?.notifyTaskQueueStartingUpload()

        view?.onRecordingMixedToUpload(taskQueueUuid)
    }

    /**
     * Always re-reads the queue by uuid and returns false only when none exists. A finished queue
     * is dropped and closes the recorder, and the method still returns true.
     */
    override fun reloadTaskQueue(): Boolean {
        _taskQueue = getTaskQueue(realm, uuid)

        val taskQueue = taskQueue ?: return false

        val finished = isTaskFinished(taskQueue.uploadStatus)
        if (finished) {
            _taskQueue = null

            view?.finishRecorder()
            return true
        }
        else if (!taskQueueChangeListenerAdded && taskQueue.isManaged) {
            taskQueue.removeAllChangeListeners()
            taskQueue.addChangeListener(taskQueueChangeListener)
            taskQueueChangeListenerAdded = true
        }

        logTaskLoaded(taskQueue)

        return true
    }

    /**
     * Queues removal of the attachment at index and gives the directory to the interactor;
     * failures are only reported.
     */
    override fun removeTaskAttachment(index: Int, directory: File) {
        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = _taskQueue ?: return
            if (!taskQueue.isValid) return
            val uuid = taskQueue.uuid
            updateTaskQueueInteractor.update(
                uuid,
                FieldType.REMOVE_ATTACHMENT,
                TaskAttachmentDelete(index, directory)
            )
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueAttachmentRemoved() {}
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Clears the session so a new queue can start. The uuid, date, stopwatch, subject and queue
     * are emptied, the queue's listener is removed, the state returns to IDLE_MODE and the timer
     * is cancelled. reloadUser also drops the user's listeners and the group and document type
     * choices, but the user object itself stays.
     */
    override fun reset(reloadUser: Boolean) {
        // Takes the same lock as the timer thread, which also writes _stopwatchCount.
        synchronized(this) { _stopwatchCount = 0 }
        _startSeconds = 0

        _fileUuid = ""
        _date = ""

        _taskQueue?.let {
            if (it.isManaged) {
                it.removeAllChangeListeners()

                taskQueueChangeListenerAdded = false
            }
        }

        _taskQueue = null
        _selectedSubject = null

        if (reloadUser) {
            _user?.removeAllChangeListeners()

            _selectedGroup = null
            _selectedDocumentType = null
        }

        _audioRecordingState = AudioRecordingState.IDLE_MODE
        // The timer is cancelled under the lock, so a pending tick finds no current timer and
        // stops.
        synchronized(this) {
            stopwatchTimer?.let {
                it.cancel()
                it.purge()
                stopwatchTimer = null
            }
        }
    }

    /**
     * Sets STOPPED_MODE directly, without notifying the view.
     */
    override fun resetInvalidRecorderState() {
        _audioRecordingState = AudioRecordingState.STOPPED_MODE
    }

    /**
     * Saves only a savable queue and does nothing otherwise. The view hears about success or
     * failure only when notifyView is true, and success passes resetAfterSave on.
     */
    override fun saveAsDraftTaskQueue(notifyView: Boolean, resetAfterSave: Boolean) {
        val taskQueue = taskQueue

        if (taskQueue != null) {
            if (isTaskQueueSavable()) {
                saveDraftTaskQueueInteractor.uuid = taskQueue.uuid
                saveDraftTaskQueueInteractor.execute(object :
                    SaveDraftTaskQueueInteractor.Callback {
                    override fun taskQueueSavedDraft() {
                        if (!notifyView) return
                        view?.onTaskQueueDraftSaved(resetAfterSave)
                    }

                    override fun taskQueueSaveDraftError() {
                        if (!notifyView) return
                        view?.onTaskQueueDraftSaveError()
                    }
                })
            }
        }
    }

    // Setters
    override var audioRecordingState: AudioRecordingState
        get() = _audioRecordingState
        set(audioRecordingState) {
            _audioRecordingState = audioRecordingState
            // Unlike the internal writes to _audioRecordingState, this setter notifies the view.
            view?.notifyAudioRecordingStateChanged(this.audioRecordingState)
        }

    /**
     * A missing user, group, document type or queue triggers loadUser and createTaskQueue.
     * createTaskQueue then reuses a valid managed queue rather than inserting another.
     */
    override fun setupIfNeeded() {
        if (user == null
            || selectedGroup == null
            || selectedDocumentType == null
            || _taskQueue == null
        ) {
            loadUser()
            createTaskQueue()
        }
    }

    override fun startRealmIfClosed() {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
    }

    /**
     * Starts a Timer that ticks every 100 ms, adds 100 to _stopwatchCount and reports each whole
     * second to the view; for example, going from 900 to 1,000 calls notifyUpdateTimer(1000). A
     * new recording also stores startSeconds in _startSeconds, and both cases seed the count with
     * roundLastNumberDiffZero of startSeconds. Any earlier timer is cancelled and replaced under
     * the lock.
     */
    override fun startTimer(resumeAudioRecording: Boolean, startSeconds: Long, audioRecordingState: AudioRecordingState) {
        val timer = Timer()
        synchronized(this) {
            if (!resumeAudioRecording) {
                _startSeconds = startSeconds
                _stopwatchCount = startSeconds.roundLastNumberDiffZero()
            } else {
                _stopwatchCount = startSeconds.roundLastNumberDiffZero()
            }

            if (stopwatchTimer != null) {
                stopwatchTimer?.cancel()
                stopwatchTimer?.purge()
            }

            stopwatchTimer = timer
        }
        timer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    val count = synchronized(this@RecorderPresenterImpl) {
                        // A replaced or cleared timer stops here without counting.
                        if (stopwatchTimer !== timer) return
                        _stopwatchCount += 100
                        _stopwatchCount
                    }

                    if (count % 1000 == 0L) {
                        view?.notifyUpdateTimer(count)
                    }

                    // Once the view stops recording, the timer cancels itself and clears the field
                    // only if it is still the current timer.
                    if (view?.isRecording() == false) {
                        timer.cancel()
                        timer.purge()
                        synchronized(this@RecorderPresenterImpl) {
                            if (stopwatchTimer === timer) stopwatchTimer = null
                        }
                    }
                }
            },
            0,
            100
        )
    }

    /**
     * Returns 0 when there is no valid queue, when the queue is finished (which also closes the
     * recorder), when it has no layers, or when any layer is still open with duration -1.
     * Otherwise it returns the queue's totalDurationMilliseconds.
     */
    override fun totalDurationOfLoadedTaskQueue(): Long {
        // Brings the realm to its latest version before the durations are read.
        if (!realm.isInTransaction) {
            realm.refresh()
        }

        reloadTaskQueueIfNeeded()
        
        val taskQueue = taskQueue ?: return 0
        if (!taskQueue.isValid) { return 0 }

        val finished = isTaskFinished(taskQueue.uploadStatus)
        if (finished) {
            _taskQueue = null

            view?.finishRecorder()
            return 0
        }
        
        if (taskQueue.layers.isEmpty()) {
            return 0
        }
        
        val anyInvalid = taskQueue.layers.any { layer -> layer.duration == -1L }
        if (anyInvalid) {
            return 0
        }

        return taskQueue.totalDurationMilliseconds().toLong()
    }

    /**
     * Picks the valid, non-old document type with this id from the queue's group and sends its id,
     * or -1 when there is none. After the update, the selection is read again from the queue.
     */
    override fun updateDocumentType(documentTypeId: Int) {
        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = taskQueue ?: return
            if (!taskQueue.isValid) { return }

            val uuid = taskQueue.uuid

            _selectedDocumentType = taskQueue.group?.documentTypes?.firstOrNull { it.isValid && !it.old && it.id == documentTypeId }

            updateTaskQueueInteractor.update(uuid, FieldType.DOCUMENT_TYPE, selectedDocumentType?.id ?: -1)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueUpdated() {
                    _selectedDocumentType = taskQueue.documentType
                }

                override fun onInvalidToken() {
                    view?.onInvalidToken()
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Picks the group from the user's valid, non-old groups and sends its id, or -1 when there is
     * none. After the update, both group and document type are read again from the queue.
     */
    override fun updateGroup(id: Int) {
        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = taskQueue ?: return
            if (!taskQueue.isValid) { return }

            val uuid = taskQueue.uuid
            val user = user ?: return
            if( !user.isValid) { return }

            val group = user.groups.firstOrNull { it.isValid && !it.old && it.id == id }

            updateTaskQueueInteractor.update(uuid, FieldType.GROUP, group?.id ?: -1)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueUpdated() {
                    _selectedGroup = taskQueue.group
                    _selectedDocumentType = taskQueue.documentType
                }

                override fun onInvalidToken() {
                    view?.onInvalidToken()
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun updateNote(note: String?) {
        // Even if it's empty we are going to save it
        if (note == null) return

        try {
            reloadTaskQueueIfNeeded()

            val taskQueue = taskQueue ?: return
            if (!taskQueue.isValid) { return }

            val uuid = taskQueue.uuid
            updateTaskQueueInteractor.update(uuid, FieldType.NOTE, note)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback { })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Unlike the other updates, this runs no reload or validity check; the current uuid is sent as
     * it is.
     */
    override fun updatePriority(priority: Int) {
        updateTaskQueueInteractor.update(uuid, FieldType.PRIORITY, priority)
        updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback { })
    }

    /**
     * Handler() binds to the calling thread's Looper, so the write runs on a later pass of that
     * loop. An empty uuid, or a thread without a Looper, ends in view.notifyException.
     */
    override fun updateSampleRate(sampleRate: Int) {
        try {
            if (uuid.isEmpty()) {
                throw IllegalArgumentException("Uuid must not be null")
            }

            Handler().post {
                updateAudioSampleRate(uuid, sampleRate)
            }
        } catch (e: Exception) {
            view?.notifyException(e)
        }
    }

    /**
     * Sets the selection at once and queues the subject write; success and error are ignored.
     */
    override fun updateSubject(subject: Subject) {
        _selectedSubject = subject
        updateSubjectInteractor.uuid = uuid
        updateSubjectInteractor.subject = subject
        updateSubjectInteractor.execute(object : UpdateSubjectInteractor.Callback {
            override fun onError() {}
            override fun onSuccess() {}
        })
    }

    // Private methods
    private fun attachTaskQueueListener(): Boolean {
        reloadTaskQueueIfNeeded()
        
        val taskQueue = _taskQueue ?: return false
        if (!taskQueue.isManaged || !taskQueue.isValid) return false

        if (!taskQueueChangeListenerAdded) {
            taskQueue.removeAllChangeListeners()
            taskQueue.addChangeListener(taskQueueChangeListener)
            taskQueueChangeListenerAdded = true
        }

        val unmanagedTaskQueue = if (taskQueue.isManaged) {
            realm.copyFromRealm(taskQueue)
        } else {
            taskQueue
        }

        view?.onTaskQueueUpdated(unmanagedTaskQueue, true, false)

        return true
    }
    
    /**
     * Ignores deletions and sends the view a detached copy for each changed field listed in
     * possibleFields. A change to both note and priority therefore produces two onTaskQueueUpdated
     * calls, and changes to other fields send nothing.
     */
    private val taskQueueChangeListener =  RealmObjectChangeListener<TaskQueue> { taskQueue, changeSet ->
        changeSet?.let {
            if (it.isDeleted) return@RealmObjectChangeListener

            for (fieldName in it.changedFields) {
                val isInteresting = possibleFields.contains(fieldName)

                if (isInteresting) {
                    val unmanagedTaskQueue = if (taskQueue.isManaged) {
                        realm.copyFromRealm(taskQueue)
                    } else {
                        taskQueue
                    }

                    view?.onTaskQueueUpdated(unmanagedTaskQueue, false, false)
                }
            }
        }
    }

    /**
     * The listener reads this array only when it fires, so declaring it after the listener is
     * fine.
     */
    private val possibleFields = arrayOf(
        TaskQueueFields.PATIENT.value,
        TaskQueueFields.PRIORITY.value,
        TaskQueueFields.GROUP.value,
        TaskQueueFields.DOCUMENT_TYPE.value,
        TaskQueueFields.NOTE.value,
        TaskQueueFields.TASK_ATTACHMENTS.value
    )

    /**
     * Formats the current time with DatePatterns.FILE_DATE, but only while _date is empty.
     */
    private fun buildDateFileNameIfNeeded() {
        if (date.isEmpty()) {
            LocalDateTime.now()?.format(DatePatterns.FILE_DATE)?.let { _date = it }
        }
    }

    /**
     * A new uuid is made only when none is set, by applying clearDate to _date.
     */
    private fun createMasterFileName() {
        if (uuid.isBlank()) {
            buildDateFileNameIfNeeded()

            _fileUuid = clearDate(date)
        }
    }

    /**
     * Any status other than NOT_READY or DRAFT counts as finished.
     */
    private fun isTaskFinished(uploadStatus: Int): Boolean {
        return !arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value).contains(uploadStatus)
    }

    /**
     * Mixes the current queue for playback. No queue, no view or no mixer from the builder ends
     * the call silently. An invalid queue, or one without layers, reports its MixerStatus code.
     * The builder's mixCompleted runs on both outcomes, before the caller's callback.
     */
    private fun mix(onMixed: (String) -> Unit, onMixError: (Int) -> Unit) {
        reloadTaskQueueIfNeeded()

        val taskQueue = taskQueue ?: return
        if (!taskQueue.isValid) {
            onMixError.invoke(MixerStatus.MIX_INVALID_TASK_QUEUE.value)
            return
        }

        if (taskQueue.layers.isEmpty()) {
            onMixError.invoke(MixerStatus.MIX_NO_LAYERS.value)
            return
        }

        val taskQueueUuid = taskQueue.uuid
        val view = view ?: return

        recordingMixerInteractorBuilder.buildRecordingMixerInteractor(taskQueueUuid)?.let { mixer ->
            mixer.mixRecording(
                taskQueueUuid,
                view.getFileDir(),
                vorbisEncoderEnabled = false,
                opusEncoderEnabled = false,
                mixForUpload = false,
                opusComplexity = view.opusComplexity()
            )
            mixer.execute(object : RecordingMixerInteractor.Callback {
                override fun onRecordingMixed(uuid: String) {
                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                    onMixed.invoke(uuid)
                }

                override fun onRecordingMixStarted(uuid: String) {
                }

                override fun onRecordingMixError(taskQueueStatus: Int, uuid: String) {
                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                    onMixError.invoke(taskQueueStatus)
                }

                override fun notifyException(e: Exception) {
                    view.notifyException(e)
                }
            })
        }
    }

    /**
     * Acts only when there is no queue or the queue was invalidated. It refreshes and re-reads the
     * queue by uuid, then drops it and closes the recorder if it is invalid or finished. Otherwise
     * it attaches the change listener and reports any failure there. A valid queue is kept as it
     * is.
     */
    private fun reloadTaskQueueIfNeeded() {
        val taskQueue = _taskQueue

        if (taskQueue == null || !taskQueue.isValid) {
            realm.refresh()
            _taskQueue = getTaskQueue(realm, uuid)

            val reloadedTaskQueue = _taskQueue ?: return

            if (!reloadedTaskQueue.isValid || isTaskFinished(reloadedTaskQueue.uploadStatus)) {
                _taskQueue = null

                view?.finishRecorder()
                return
            }

            try {
                if (!taskQueueChangeListenerAdded && reloadedTaskQueue.isManaged) {
                    reloadedTaskQueue.removeAllChangeListeners()
                    reloadedTaskQueue.addChangeListener(taskQueueChangeListener)
                    taskQueueChangeListenerAdded = true
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    /**
     * With finishCurrentTaskQueueLayer true, an open last layer is finished first; the callback
     * re-reads the queue, updates the view, attaches the listener and calls this again with false.
     * With false, it reports onLayerFinished with the total duration and the end of the
     * highest-positioned layer, for example 6,500 and 6,500.
     */
    private fun updateTaskQueueLayer(finishCurrentTaskQueueLayer: Boolean = true) {
        if (finishCurrentTaskQueueLayer) {
            taskQueue?.let {
                if (it.isValid) {
                    val layer = it.layers.lastOrNull()

                    if (layer != null && layer.duration == -1L) {
                        finishLayerInteractor.finishLayer(_fileUuid)
                        finishLayerInteractor.execute(
                            object : FinishLayerInteractor.Callback {
                                override fun onFinished(uuid: String) {
                                    getTaskQueue(realm, uuid)?.let { taskQueue ->
                                        val unmanagedTaskQueue = if (taskQueue.isManaged) {
                                            realm.copyFromRealm(taskQueue)
                                        } else {
                                            taskQueue
                                        }
                                        view?.onTaskQueueUpdated(unmanagedTaskQueue, false, false)

                                        if (!taskQueueChangeListenerAdded && taskQueue.isManaged) {
                                            taskQueue.removeAllChangeListeners()
                                            taskQueue.addChangeListener(taskQueueChangeListener)

                                            taskQueueChangeListenerAdded = true
                                        }

                                        updateTaskQueueLayer(false)
                                    }
                                }
                            }
                        )
                        return
                    }
                }
            }
        }

        val taskQueue = taskQueue ?: return

        if (!taskQueue.isValid) return

        if (taskQueue.layers.isEmpty()) return

        val totalDuration = totalDurationOfLoadedTaskQueue()
        val endPositionOfLastLayer = endPositionOfLastLayer()

        // A true flag with no open layer ends here without reporting, and so does an end position
        // of -1.
        if (finishCurrentTaskQueueLayer || totalDuration == -1L || endPositionOfLastLayer == -1L) {
            return
        }

        view?.onLayerFinished(totalDuration, endPositionOfLastLayer)
    }
}
