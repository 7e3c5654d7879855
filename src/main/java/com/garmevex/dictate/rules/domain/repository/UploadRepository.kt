/*
 * Keeps the upload state of tasks and their queue entries in the default Realm in step, using
 * UploadStatus values. Each public function opens its own Realm instance, does its writes inside a
 * transaction and closes the instance; all of them except updateInvalidTask time themselves with a
 * Firebase Performance trace named after the calling method. A task is found by uuid, with a
 * server id as fallback or first choice, and its queue entry is found by uuid. updateInvalidTask
 * scans one user's tasks and moves those left in an in-progress state to an error or retry state,
 * returning their uuids.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import io.realm.Realm
import io.realm.Sort
import java.io.File
import java.util.Date

fun completeUpload(uuid: String, taskId: Int, taskStatus: String, userId: Int) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        // The queue entry and the task are both marked uploaded in the same transaction. The task
        // is looked up by uuid first and by taskId only when no task has that uuid.
        val taskQueue = getTaskQueue(realm, uuid)
        taskQueue?.uploadStatus = UploadStatus.UPLOADED.value
        val task =
            queryTaskOfUuid(realm, uuid) ?: queryTaskOfId(realm, taskId)

        if (task != null) {
            task.uploadStatus = UploadStatus.UPLOADED.value
            task.status = taskStatus
            task.userId = userId
            realm.copyToRealmOrUpdate(task)
        }
    }
    trace.stop()
    realm.close()
}

fun updateUploadStatus(uuid: String, uploadStatus: Int) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        // This delegates to the overload below, which expects to already be inside a write
        // transaction.
        updateUploadStatus(realm, uuid, uploadStatus)
    }
    trace.stop()
    realm.close()
}

/**
 * The caller must hold an open write transaction on realm, because this mutates managed objects.
 * If there is no queue entry for uuid, neither object is touched.
 */
fun updateUploadStatus(realm: Realm, uuid: String, uploadStatus: Int) {
    val taskQueue = getTaskQueue(realm, uuid)
    if (taskQueue != null) {
        taskQueue.uploadStatus = uploadStatus
        val idAtServer = taskQueue.idAtServer
        // A non-negative idAtServer means the queue entry has a server id. For example, idAtServer
        // 12 updates task 12, while -1 falls back to the task with this uuid.
        val task = if (idAtServer >= 0) queryTaskOfId(realm, idAtServer) else queryTaskOfUuid(realm, uuid)
        task?.uploadStatus = uploadStatus
    }
}

fun resetTask(uuid: String, oldTaskId: Int): Boolean {
    val realm = Realm.getDefaultInstance()
    var successful = false
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    try {
        realm.executeTransaction {
            val taskQueue = getTaskQueue(realm, uuid)
            taskQueue?.run {
                // An explicit oldTaskId wins. With oldTaskId -1 and idAtServer 40, task 40 is
                // reset.
                val taskId = if (oldTaskId > -1) oldTaskId else idAtServer
                val idQuery = realm.where(Task::class.java).sort("id", Sort.DESCENDING)
                // With no tasks, min is null, so lastId is -1. With min id 5, lastId is 4.
                val lastId = (idQuery.findAll().minOfOrNull { it.id } ?: 0) -1
                // A negative lastId is used as is (min -3 gives -4); any other value gives -1.
                val correctId = if (lastId < 0) lastId else -1
                // This reuses the sorted query and narrows it to the one task id.
                val task = idQuery
                    .equalTo("id", taskId)
                    .findFirst()
                task?.reset(uuid)
                // The receiver here is the queue entry, which is given the negative id computed
                // above.
                reset(correctId)
                successful = true
            }
        }
    } finally {
        trace.stop()
        realm.close()
    }
    // This is true only when a queue entry existed and the transaction committed. If the
    // transaction throws, the finally block still runs and the exception propagates without
    // returning.
    return successful
}

/**
 * Returns list of reseted task uuid
 */
fun updateInvalidTask(masterFileDir: String, tasksUploadingTranscoding: List<String>): List<String> {
    val resetedTasks: MutableList<String> = arrayListOf()
    // The instance is held outside run so that the catch block can close it.
    var openRealm: Realm? = null
    try {
        Realm.getDefaultInstance().run {
            openRealm = this
            val user = loadValidUser(this)
            val userId = user?.id ?: -1
            // With no valid user, nothing is scanned and the list comes back empty.
            if (userId == -1) {
                close()
                return resetedTasks
            }
            val taskQueues = getTaskQueueUserId(this, userId)
            if (taskQueues.isNullOrEmpty()) {
                close()
                return resetedTasks
            }
            // This maps each queue uuid to its position in taskQueues. With duplicate uuids, toMap
            // keeps the last index.
            val mapTaskQueue = taskQueues.mapIndexed { index, taskQueue -> taskQueue.uuid to index }.toMap()
            val tasks = queryAllTasksOfUserNonEmptyUuid(this, userId)
            for (task in tasks) {
                val uuid = task.uuid ?: continue
                // Uuids the caller reports as still uploading or transcoding are left as they are.
                if (tasksUploadingTranscoding.contains(uuid)) {
                    continue
                }
                val index = mapTaskQueue[uuid]
                val taskQueue = index?.let { taskQueues.getOrNull(it) }
                val status = task.uploadStatus
                if (status == UploadStatus.UPLOADING.value) {
                    executeTransaction { task.run {
                        var cancelTransaction = false
                        taskQueue?.run {
                            val masterFile = File(masterFileDir)
                            val masterName = nameOfMasterFile(uuid)
                            val masterFileToResend = File(masterFile, masterName)
                            // Parts are uploaded in 5 MiB chunks
                            val sizeUploaded = partsSent * 5242880L
                            // When every byte of the master file has been sent, the upload is
                            // flagged as needing completion rather than as a plain error. For
                            // example, 3 parts make 15728640 bytes, which covers a 15000000-byte
                            // file.
                            if (masterFileToResend.exists() && sizeUploaded >= masterFileToResend.length()) {
                                val status = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR
                                task.uploadStatus = status.value
                                this.uploadStatus = status.value
                                cancelTransaction = true
                            }
                        }
                        if (!cancelTransaction) {
                            // The isValid checks skip objects that are no longer live in Realm.
                            if (isValid) {
                                this.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                            }
                            if (taskQueue?.isValid == true) {
                                taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                            }
                        }
                    } }
                    // The uuid is added only after the transaction returns, so a failed
                    // transaction never lists it.
                    resetedTasks.add(uuid)
                } else if (status == UploadStatus.UPLOAD_PENDENT.value) {
                    executeTransaction {
                        val status = UploadStatus.UPLOAD_ERROR
                        task.uploadStatus = status.value
                        taskQueue?.uploadStatus = status.value
                    }
                    resetedTasks.add(uuid)
                } else if (status == UploadStatus.UPLOADED_NEEDS_NOTIFY.value) {
                    executeTransaction {
                        val status = UploadStatus.UPLOAD_NOT_NOTIFIED
                        task.uploadStatus = status.value
                        taskQueue?.uploadStatus = status.value
                    }
                    resetedTasks.add(uuid)
                } else if (status == UploadStatus.UPLOAD_NEEDS_COMPLETE.value) {
                    executeTransaction {
                        val status = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR
                        task.uploadStatus = status.value
                        taskQueue?.uploadStatus = status.value
                    }
                    resetedTasks.add(uuid)
                } else if (status == UploadStatus.TRANSCODING.value) {
                    executeTransaction {
                        val status = UploadStatus.TRANSCODING_ERROR
                        task.uploadStatus = status.value
                        taskQueue?.uploadStatus = status.value
                    }
                    resetedTasks.add(uuid)
                }
            }
            close()
        }
    } catch (e: Exception) {
        // The exception is reported only if an emitter is set. The uuids listed so far are still
        // returned.
        LoggerDelegate.emitter?.invoke(e)
        openRealm?.let { if (!it.isClosed) it.close() }
    }
    return resetedTasks
}

fun forceResetInvalidTasks() {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    try {
        // All tasks are passed to resetTasksOnDatabase inside a single transaction.
        realm.executeTransaction {
            val tasks = queryAllTasks(realm)
            resetTasksOnDatabase(realm, tasks)
        }
    } finally {
        trace.stop()
        realm.close()
    }
}

fun deleteTask(uuid: String) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    try {
        realm.executeTransaction { realmTr ->
            val taskQueue = getTaskQueue(realmTr, uuid)

            taskQueue?.run {
                // The log entry is written before any deletion, because the queue entry's fields
                // can no longer be read once it is deleted.
                if (taskQueue.isValid) {
                    appendWhisperLog(
                        realmTr,
                        WhisperLog(
                            userId = taskQueue.userId,
                            taskId = taskQueue.idAtServer,
                            uuid = uuid,
                            date = Date(),
                            description = "User deleted task"
                        )
                    )
                }
                // Linked objects are deleted before their parent, because the parent's links are
                // unreadable after it is removed.
                taskQueue.subject?.deleteFromRealm()
                taskQueue.layers.deleteAllFromRealm()
                taskQueue.taskAttachments.deleteAllFromRealm()
                taskQueue.deleteFromRealm()
            }
            val task = queryTaskOfUuid(realmTr, uuid)
            task?.run {
                task.latestTranscription?.deleteFromRealm()
                task.audioMeta?.deleteFromRealm()
                task.deleteFromRealm()
            }
        }
    } catch (e: Exception) {
        // A failure inside executeTransaction cancels the transaction, so nothing is deleted. The
        // exception is logged and not rethrown.
        LoggerDelegate.emitter?.invoke(e)
    } finally {
        trace.stop()
        realm.close()
    }
}
