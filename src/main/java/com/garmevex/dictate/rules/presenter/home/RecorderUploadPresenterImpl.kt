package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.PendingUpload
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.FieldType
import io.realm.Realm
import kotlin.properties.Delegates

/**
 *  Main presenter for recording management -> create task(s) and upload
 *  recording(s)
 */
class RecorderUploadPresenterImpl(
        private val uploaderInteractorBuilder: RecordingUploadInteractorBuilder,
        private val updateTaskQueueInteractor: UpdateTaskQueueInteractor
) : RecorderUploadPresenter {

    internal var view: RecorderUploadPresenter.RecordingUploadView? = null

    private var pendingUploadTasks: MutableList<PendingUpload> = mutableListOf()
    private var opusComplexity: OpusComplexity? = null
    private var countTasksUploaded = 0

    // create task callback (upload start)
    private val createTaskInteractorCallback = object : CreateTaskInteractor.Callback {
        override fun notifyTaskCreated(taskId: Int, uuid: String, oldTaskId: Int, silent: Boolean) {
            // -1 marks a silent task: it gets no notification, and the error paths skip any
            // notification id equal to -1. Otherwise the uuid hash serves as the notification id,
            // so one recording always maps to the same id.
            val notifyId = if (!silent) uuid.hashCode() else -1

            view?.let { view ->

                if (!silent)
                    view.notifyTaskCreated(notifyId)

                // start mixer interactor
                val mixerInteractor = uploaderInteractorBuilder.buildRecordingMixerInteractor()
                // The mix is configured here, but it runs only when execute is called with the
                // callback below.
                mixerInteractor.mixRecording(uuid, view.masterFileDir,
                        view.checkVorbisEncoderEnabled(), view.checkOpusEncoderEnabled(), true,
                        view.opusComplexity())

                // recording mixer callback
                val mixerInteractorCallback = object : RecordingMixerInteractor.Callback {
                    // mix started
                    override fun onRecordingMixStarted(uuid: String) {}

                    // mix completed -> start upload or queue it as pending
                    override fun onRecordingMixed(uuid: String) {
                        // The oldTaskId and silent flag come from the task-created callback, so
                        // the upload keeps them after the mix finishes.
                        val upload = PendingUpload(uuid, oldTaskId, silent)
                        startUploadSerial(upload)
                    }

                    override fun onRecordingMixError(taskId: Int, uuid: String) {
                        // This uses the view attached to the presenter when the error arrives,
                        // while notifyException below uses the view captured when the task was
                        // created.
                        this@RecorderUploadPresenterImpl.view?.notifyMixError(taskId, uuid)
                    }

                    override fun notifyException(e: java.lang.Exception) {
                        view.notifyException(e)
                    }
                }

                mixerInteractor.execute(mixerInteractorCallback)
            } ?: throw IllegalStateException("view is null")
        }
    }

    // current uuids uploading -> notification id
    private var _keyTaskUploading by Delegates.observable(mapOf<String, Int>()) { _, old, new ->
        if (old.size != new.size) {
            view?.notifyUploadTranscodingChanged()
        }
    }

    // current uuids transcoding
    private val tasksTranscoding = mutableListOf<String>()

    // recording upload interactor callback
    private val recorderUploadInteractorCallback = object : RecorderUploadInteractor.Callback {

        override fun notifyCredentialError(uuid: String, errorMessage: ErrorMessage) {
            if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid)) {
                // remove task from upload queue
                val key = _keyTaskUploading[uuid]
                key?.let {
                    if (it != -1)
                        view?.notifyTaskUploadErrorNotification(it, uuid)
                }
                // The map shrinks by one here, so the observer refreshes the view.
                _keyTaskUploading = _keyTaskUploading.filterNot { it.key == uuid }
            }
             // remove task from transcode queue
            if (tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) {
                val newTaskRemoved = tasksTranscoding.filterNot {
                    it == uuid
                }
                // The list is cleared and refilled in place because the property is a val and
                // keeps the same instance.
                tasksTranscoding.clear()
                tasksTranscoding.addAll(newTaskRemoved)
            }
            view?.notifyCredentialError(uuid, errorMessage)

        }

        override fun notifyException(e: java.lang.Exception) {
            view?.notifyException(e)
        }

        // task upload start
        override fun notifyAttempt(uuid: String) {
            view?.notifyAttempt(uuid)
        }

        override fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage) {
            if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid)) {
                // remove task from upload queue
                val key = _keyTaskUploading[uuid]
                key?.let {
                    if (it != -1)
                        view?.notifyTaskUploadErrorNotification(it, uuid)
                }
                _keyTaskUploading = _keyTaskUploading.filterNot { it.key == uuid }
            }
            // remove task from transcode queue
            if (tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) {
                val newTaskRemoved = tasksTranscoding.filterNot {
                    it == uuid
                }
                tasksTranscoding.clear()
                tasksTranscoding.addAll(newTaskRemoved)
            }
            view?.notifyTaskCreateError(uuid, errorMessage)
        }

        override fun notifyInternetConnection(connected: Boolean) {
            view?.notifyInternetConnection(connected)
        }

        override fun notifyInvalidToken(uuid: String) {
            if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid)) {
                // remove task from upload queue
                val key = _keyTaskUploading[uuid]
                key?.let {
                    if (it != -1)
                        view?.notifyTaskUploadErrorNotification(it, uuid)
                }
                _keyTaskUploading = _keyTaskUploading.filterNot { it.key == uuid }
            }
            // remove task from transcode queue
            if (tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) {
                val newTaskRemoved = tasksTranscoding.filterNot {
                    it == uuid
                }
                tasksTranscoding.clear()
                tasksTranscoding.addAll(newTaskRemoved)
            }
            view?.notifyInvalidToken(uuid)

        }

        // upload progress
        override fun notifyUploadProgress(uuid: String, progress: Int, bytes: Long) {
            // An untracked uuid gets -1, the same value a silent upload has.
            val keyHash = if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid))
                _keyTaskUploading[uuid] ?: -1
            else -1

            view?.notifyUploadProgress(uuid, progress, bytes, keyHash)
        }

        // task upload completed -> remove from upload queue and add to transcode queue
        override fun notifyUploadSuccess(uuid: String) {
            // The success notification gets the count before it is increased, so the first
            // completed upload reports 0.
            val tasks: Map<String, Int>
            // check if task upload exists in the current collection
            if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid)) {
                // get the notification id of the task to be removed from queue
                val _value = _keyTaskUploading[uuid]
                val value = _value ?: -1
                view?.notifySuccessUploadNotification(value, countTasksUploaded)
                tasks = _keyTaskUploading.filter {
                    it.key != uuid
                }
            } else {
                tasks = _keyTaskUploading
            }

            // add task to transcode queue (to notify UI)
            if (!tasksTranscoding.contains(uuid))
                // The uuid joins the transcoding list before the upload map shrinks. The view
                // refresh fired by that reassignment then still finds the uuid in
                // getTasksUploadingOrTranscoding.
                tasksTranscoding.add(uuid)

            // remove task from upload queue
            _keyTaskUploading = tasks
            // increase upload counter
            countTasksUploaded++
            view?.notifyUploadSuccess(uuid)
        }

        override fun notifyTasksToBackup(taskIds: Array<Int>) {
            view?.notifyTasksToBackup(taskIds)
        }

        override fun notifyTasksToDelete(taskIds: Array<Int>) {
            view?.notifyTasksToDelete(taskIds)
        }

        // task media transcoded -> update UI
        override fun notifyUploadTranscodeFinished(uuid: String) {
            if (tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) {
                val newTaskRemoved = tasksTranscoding.filterNot {
                    it == uuid
                }
                tasksTranscoding.clear()
                tasksTranscoding.addAll(newTaskRemoved)
                view?.notifyUploadTranscodingChanged()
            }

            // notify view if no pending tasks exists
            if (pendingUploadTasks.isEmpty() && tasksTranscoding.isEmpty() && _keyTaskUploading.isEmpty()) {
                view?.notifyUploadsCompleted()
            }
        }

        override fun notifyUploadTaskAttachments(taskId: Int) {
          view?.notifyUploadTaskAttachments(taskId)
        }
    }

    private fun startUploadSerial(upload: PendingUpload) {

        view?.let { view ->

            // if task upload in the current queue exists
            if (pendingUploadTasks.contains(upload)) return

            // Uploads run one at a time. While any upload is active, this one is queued, and
            // hasPendingTasks starts the queued ones later.
            if (_keyTaskUploading.isNotEmpty() && !pendingUploadTasks.contains(upload)) {
                pendingUploadTasks.add(upload)
                return
            }

            // start a new task upload
            val notifyId =
            if (!upload.silent) upload.uuid.hashCode()
            else -1

            // This builds a new map and reassigns it, because the observer only fires on
            // reassignment and only when the size changes. Changing the map in place would not
            // refresh the view.
            val tmp = _keyTaskUploading.toMutableMap()
            tmp[upload.uuid] = notifyId
            // add a new upload task to current queue
            _keyTaskUploading = tmp

            // get recording upload interactor
            val uploadInteractor = uploaderInteractorBuilder.buildRecordingUploadInteractor()
            // These properties must be set before execute starts the upload.
            uploadInteractor.masterFileDir = view.masterFileDir
            uploadInteractor.uuid = upload.uuid
            uploadInteractor.oldTaskId = upload.oldTaskId
            uploadInteractor.execute(recorderUploadInteractorCallback)
        } ?: throw IllegalStateException("view is null")
    }


    // current created/attached view
    override fun attachView(view: RecorderUploadPresenter.RecordingUploadView) {
        this.view = view
    }

    // view destroyed
    override fun destroy() {
        // mark incomplete upload tasks as upload error
        updateTaskQueueInteractor.update(_keyTaskUploading.keys.toList() ,FieldType.UPLOAD_STATUS, UploadStatus.UPLOAD_ERROR)
        // The result is ignored. Only uuids still uploading are marked UPLOAD_ERROR; transcoding
        // uuids are dropped without a status change.
        updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
            override fun onInvalidToken() {}
            override fun taskQueueUpdated() {}

        })

        // reset properties -> upload & transcoding queue
        if (_keyTaskUploading.isNotEmpty()) _keyTaskUploading = mapOf()
        if (tasksTranscoding.isNotEmpty()) tasksTranscoding.clear()
    }

    // get the current uuids being uploaded
    override fun getKeyTaskUploading(): Map<String, Int> {
        return _keyTaskUploading
    }

    // get current tasks uuids being uploaded and/or transcoded
    override fun getTasksUploadingOrTranscoding(): List<String> {
        return _keyTaskUploading.keys.toList() + tasksTranscoding
    }

    // check if there are pending uploads and start the next one
    override fun hasPendingTasks(): Boolean {
        if (pendingUploadTasks.isNotEmpty()) {
            // there is a tasks pending for upload
            val nextUpload = pendingUploadTasks.firstOrNull()
            nextUpload?.let { upload ->

                if (!taskUploadingTranscoding(upload.uuid)) {
                    // This restarts the full create, mix and upload path for the first pending
                    // entry only. opusComplexity is set by then, because entries reach the queue
                    // only after startUpload has run.
                    startUpload(upload.uuid, upload.oldTaskId, upload.silent, opusComplexity!!)
                    // remove from pending
                    pendingUploadTasks.remove(upload)
                }

            }
            // This returns true whenever entries are queued, even if the first one was not started
            // because it is still uploading or transcoding.
            return true
        }
        // there is no pending tasks for upload
        return false
    }

    // check if there are tasks uploading and transcoding
    override fun hasTasksUploadingOrTranscoding(): Boolean {

        if (tasksTranscoding.isNotEmpty()) {
            // Transcoding entries whose stored upload status is UPLOADED are pruned. Entries with
            // no stored task queue stay. The Realm instance is closed after the loop.
            val realm = Realm.getDefaultInstance()
            // iterate over a copy, entries may be removed
            tasksTranscoding.toList().forEach { uuid ->
                val taskQueue = getTaskQueue(realm, uuid)
                taskQueue?.let {
                    // remove transcoding update
                    if (taskQueue.uploadStatus == UploadStatus.UPLOADED.value) tasksTranscoding.remove(uuid)
                }

            }
            realm.close()
        }

        // true when tasks are being uploaded or tasks are being transcoded
        return _keyTaskUploading.isNotEmpty() || tasksTranscoding.isNotEmpty()
    }

    // remove token invalid upload
    override fun removeInvalidUpload(uuid: String) : Boolean {
        // if exists task being uploading, remove from queue
        if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid)) {
            // Once the uuid is found in the upload map, the method returns without checking the
            // transcoding list.
            val newUpload =  _keyTaskUploading.filterNot {
                it.key == uuid
            }
            _keyTaskUploading = newUpload
            return true
        }

        // if exists any task being transcoded, remove from queue
        if (tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) {
            val newTasksTranscoding = tasksTranscoding.filterNot {
                it == uuid
            }
            tasksTranscoding.clear()
            tasksTranscoding.addAll(newTasksTranscoding)
            return true
        }
        return false
    }

    // start task upload (create task)
    override fun startUpload(uuid: String, oldTaskId: Int, silent: Boolean, opusComplexity: OpusComplexity) {

        // The complexity is stored so hasPendingTasks can start queued uploads with it later.
        this.opusComplexity = opusComplexity

        try {

            // check if upload task already exists
            if (_keyTaskUploading.isNotEmpty() && _keyTaskUploading.containsKey(uuid) || tasksTranscoding.isNotEmpty() && tasksTranscoding.contains(uuid)) return


            // create a task
            val createTaskInteractor = uploaderInteractorBuilder.buildCreateTaskInteractor()
            createTaskInteractor.uuid = uuid
            createTaskInteractor.oldTaskId = oldTaskId
            createTaskInteractor.silent = silent
            createTaskInteractor.execute(createTaskInteractorCallback)

        } catch (e: Exception) {
            // Failures are logged only when an emitter is set; otherwise they are dropped.
            LoggerDelegate.emitter?.let { it(e) }
        }
    }

    // check if the uuid is currently uploading or transcoding
    override fun taskUploadingTranscoding(uuid: String): Boolean {
        return getTasksUploadingOrTranscoding().contains(uuid)
    }

}
