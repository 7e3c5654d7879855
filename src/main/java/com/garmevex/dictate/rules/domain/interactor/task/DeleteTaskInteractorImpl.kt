/*
 * Deletes a batch of dictation tasks along with their files and database records. Callers first
 * queue uuids with appendTaskToDelete or appendTasksToDelete and set fileDir, then call execute,
 * which registers the callback and hands this object to the interactor runner that calls run. For
 * each uuid, run removes the audio and attachment files from disk. It then uses Realm transactions
 * to write WhisperLog entries and delete the task (by server id, otherwise by uuid) and its task
 * queue with related objects. A failure on one uuid is logged and marks the batch as failed, but
 * the other uuids are still processed; the outcome is posted to the callback on the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.fileNameForTaskAttachment
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueueForTaskIds
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.closeIfNeeded


import io.realm.Realm

import java.io.File
import java.util.Date

import org.threeten.bp.Instant

import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor


class DeleteTaskInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<DeleteTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, DeleteTaskInteractor {
    /**
     * Uuids queued for deletion, kept free of duplicates by appendTaskToDelete; empty strings may
     * be added here but run skips them.
     */
    private val uuidList = mutableListOf<String>()
    /**
     * Directory holding the audio and attachment files; its empty default makes run stop with an
     * error until fileDir is set.
     */
    private var _fileDir: String = ""
    /**
     * Posts to the main thread, so the callback always runs there; if no callback is configured,
     * nothing happens.
     */
    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.notifyTaskDeleteError(message)
        }
    }

    private fun notifySuccess() {
        mainThread.post {
            callback?.notifyTaskDeleted()
        }
    }

    /**
     * The linear contains check keeps insertion order without repeats, so appending "a", "b", "a"
     * leaves ["a", "b"].
     */
    override fun appendTaskToDelete(uuid: String) {
        if (!uuidList.contains(uuid)) uuidList.add(uuid)
    }

    /**
     * Maps server task ids to task queues through a fresh Realm instance and queues each queue's
     * uuid. Ids with no matching queue add nothing, and any exception goes to the LoggerDelegate
     * emitter when one is set.
     */
    override fun appendTasksToDelete(taskIds: IntArray) {
        try {
            val realm = Realm.getDefaultInstance()
            val taskQueueList = getTaskQueueForTaskIds(realm, taskIds.toTypedArray())
            taskQueueList?.let { tqList ->
                tqList.forEach { appendTaskToDelete(it.uuid) }
            }
            realm.close()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.let { it(e) }
        }
    }

    override var fileDir: String
        get() = _fileDir
        set(value) {
            _fileDir = value
        }

    override fun run() {
        // Both guards return before a Realm instance is opened, so nothing is deleted and only the
        // error callback fires.
        if (uuidList.isEmpty()) {
            notifyError(ErrorMessage(0, 0, "uuidList is empty, no tasks to delete"))
            return
        }
        if (_fileDir.isEmpty()) {
            notifyError(ErrorMessage(0, 0, "File dir is empty (${_fileDir.isBlank()})"))
            return
        }
        val realm = Realm.getDefaultInstance()
        var failed = false
        // The lazy filter drops empty uuids, so they never reach the file or database deletes.
        val currentUuidList = uuidList.asSequence().filter { it.isNotEmpty() }
        for (uuid in currentUuidList) {
            try {
                var taskDeleted = false
                val user = loadValidUser(realm)
                // Falls back to -1 when no valid user is loaded; the value only tags the
                // WhisperLog entries.
                val userId = user?.id ?: -1
                // Delete the audio data for the job
                val file = File(_fileDir)
                // The returned count is only written into the log message below.
                var countFilesDeleted = file.deleteAudioData(uuid)
                // Find the task queue and delete it
                getTaskQueue(realm, uuid)?.let { taskQueue ->
                    val idAtServer = taskQueue.idAtServer
                    // The first log entry uses the queue's own user id rather than the loaded
                    // user's id.
                    val taskQueueUserId = taskQueue.userId
                    // Delete task attachment audio file
                    val layerCount = taskQueue.layers.count()
                    // Upload ids are copied out before the transaction; ids for which
                    // fileNameForTaskAttachment returns null are skipped instead of aborting the
                    // loop.
                    val taskAttachmentUploadIdList = taskQueue.taskAttachments.map { it.uploadId }
                    if (taskAttachmentUploadIdList.isNotEmpty()) {
                        for (uploadId in taskAttachmentUploadIdList) {
                            val fileName = fileNameForTaskAttachment(uploadId) ?: continue
                            file.deleteTaskAttachmentFile(fileName)
                        }
                    }
                    // The performance trace wraps only the transaction, not the file deletes above
                    // it.
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    // The log insert and all deletes in this block commit together, or none of
                    // them commit if the block throws.
                    realm.executeTransaction {
                        realm.insert(
                            WhisperLog(taskQueueUserId,
                                idAtServer,
                                uuid,
                                Date(Instant.now().toEpochMilli()),
                                "Master file, layer file(s) and TaskQueue deleted, Layers delete expected: $layerCount, count" +
                                        " files found and deleted: $countFilesDeleted"))

                        // Delete the related objects first
                        if (idAtServer > -1) {
                            // A task is looked up by server id only when idAtServer is not
                            // negative.
                            queryTaskOfId(realm, idAtServer)?.let { task ->
                                task.audio?.deleteFromRealm()
                                task.audioMeta?.deleteFromRealm()
                                // mergeFields is removed before its transcription because a Realm
                                // object deleted from the database can no longer be read for its
                                // links.
                                task.latestTranscription?.let { transcription ->
                                    transcription.mergeFields?.deleteFromRealm()
                                }
                                task.latestTranscription?.deleteFromRealm()
                                task.deleteFromRealm()
                                // Setting this flag skips the uuid-based fallback below.
                                taskDeleted = true
                                // Log with userId and taskId
                                realm.insert(
                                    WhisperLog(userId,
                                        idAtServer,
                                        uuid,
                                        Date(Instant.now().toEpochMilli()),
                                        "Task deleted using taskId")
                                )
                            }
                        }
                        // The queue is fetched again inside the transaction, and its subject,
                        // ETags, layers and attachments are deleted before the queue itself.
                        getTaskQueue(realm, uuid)?.let { tq ->
                            tq.subject?.deleteFromRealm()
                            tq.realmETags.deleteAllFromRealm()
                            tq.layers.deleteAllFromRealm()
                            taskQueue.taskAttachments.deleteAllFromRealm()
                            tq.deleteFromRealm()
                        }
                    }
                    trace.stop()
                } ?: run {
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    realm.executeTransaction {
                        realm.insert(
                            WhisperLog(userId,
                                -1,
                                uuid,
                                Date(Instant.now().toEpochMilli()),
                                "TaskQueue not found, not deleted")
                        )
                    }
                    trace.stop()
                }
                // This fallback runs when there was no queue, the server id was negative, or no
                // task matched that id.
                if (!taskDeleted) {
                    // Try to delete using uuid
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    realm.executeTransaction {
                        queryTaskOfUuid(realm, uuid)?.let { task ->
                            val taskId = task.id
                            task.audio?.deleteFromRealm()
                            task.audioMeta?.deleteFromRealm()
                            task.latestTranscription?.let { transcription ->
                                transcription.mergeFields?.deleteFromRealm()
                            }
                            task.latestTranscription?.deleteFromRealm()
                            task.deleteFromRealm()
                            // Log with userId and taskId
                            realm.insert(
                                WhisperLog(userId,
                                    taskId,
                                    uuid,
                                    Date(Instant.now().toEpochMilli()),
                                    "Task deleted using uuid")
                            )
                        } ?: run {
                            realm.insert(
                                WhisperLog(userId,
                                    -1,
                                    uuid,
                                    Date(Instant.now().toEpochMilli()),
                                    "Task not found, not deleted")
                            )
                        }
                    }
                    trace.stop()
                }
                // Runs once per uuid after its transactions, even when nothing was found to
                // delete.
                okHttpClientManager.sendAllLogs()
            } catch (e: Exception) {
                // The loop continues after a failure; one failed uuid turns the final result into
                // an error.
                failed = true
                LoggerDelegate.emitter?.let { it(e) }
            }
        }
        // Closed once after all uuids are processed, because the same instance is shared across
        // the loop.
        realm.closeIfNeeded()
        // Notify the outcome
        if (failed) {
            notifyError(ErrorMessage(0, 0, "One or more tasks could not be deleted"))
        } else {
            notifySuccess()
        }
    }

    /**
     * The callback must be configured before the runner starts run, because run posts its result
     * through it.
     */
    override fun execute(callback: DeleteTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }
}
