/*
 * Reads and updates TaskQueue records in Realm, found by user id, server id (idAtServer) or uuid,
 * and tracks their upload status, retry counter and attachments. Functions that take a Realm work
 * on the caller's instance. The uuid-only updaters open the default instance themselves, wrap one
 * transaction in a Firebase Performance trace, then close the instance. notifyErrorOrInvalidate
 * counts failed attempts and either waits and calls back for another try, or writes a final status
 * to both the queue and the Task with the same uuid. updateTaskQueue and
 * deleteInvalidPendentTaskQueue(realm, userId) expect to run inside a transaction the caller has
 * already opened.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import java.util.Date

/**
 * Finds the first queue for the user that is NOT_READY and not completed, and that either has
 * layers or has no subject. A negative userId or an empty TaskQueue table returns null before the
 * filtered query runs.
 */
internal fun findPendentTaskQueue(realm: Realm, userId: Int): TaskQueue? {
    if (userId < 0) return null
    val query = realm.where(TaskQueue::class.java)
    if (query.count() == 0L) return null

    return query.equalTo("uploadStatus", UploadStatus.NOT_READY.value)
            .equalTo("userId", userId)
            .equalTo("completed", false)
            .beginGroup()
            .isNotEmpty("layers")
            .or()
            .isNull("subject")
            .endGroup()
            .findFirst()
}

/**
 * Looks a queue up by its server id. A null realm gives null.
 */
public fun getTaskQueue(realm: Realm?, id: Int): TaskQueue? {
    return realm?.where(TaskQueue::class.java)?.equalTo("idAtServer", id)?.findFirst()
}

/**
 * Returns an open query for the user's NOT_READY queues, so callers can add filters such as
 * isEmpty("layers") before running it.
 */
private fun getInvalidTaskQueue(realm: Realm, userId: Int): RealmQuery<TaskQueue> =
        realm.where(TaskQueue::class.java)
                .equalTo("uploadStatus", UploadStatus.NOT_READY.value)
                .equalTo("userId", userId)

/**
 * The refresh moves the instance to the latest committed data, so the lines also show writes made
 * on other threads.
 */
fun mapAllTaskQueueJson(realm: Realm, userId: Int): List<String> {
    realm.refresh()
    // The status text is the UploadStatus constant at the position given by the stored int, e.g. a
    // stored 2 prints the third constant.
    return getTaskQueueUserId(realm, userId)?.map {
        "uuid: " + it.uuid + " UploadStatus: " + UploadStatus.values()[it.uploadStatus] + "  Completed: " + it.completed + " Has patient: " + (it.subject != null) + " Layer count: " + it.layers.size
    }
            ?: emptyList()
}

/**
 * The status list also holds NOT_READY, UPLOADING and READY_TO_UPLOAD, so any completed queue in
 * one of these states is reported along with the error states.
 */
fun findUploadErrorTasks(realm: Realm, userId: Int, found: (List<String>) -> Unit) {
    val possibleErrors = arrayOf(
            UploadStatus.UPLOAD_ERROR.value,
            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
            UploadStatus.UPLOAD_CREATE_ERROR.value,
            UploadStatus.UPLOAD_NOT_NOTIFIED.value,
            UploadStatus.MIX_ERROR.value,
            UploadStatus.UPLOAD_PENDENT.value,
            UploadStatus.NOT_READY.value,
            UploadStatus.UPLOADING.value,
            UploadStatus.READY_TO_UPLOAD.value
    )
    val query = realm.where(TaskQueue::class.java)
    // An empty table returns here, and found is not called.
    if (query.count() == 0L) return

    val list = query.equalTo("userId", userId)
            .equalTo("completed", true)
            .findAll()
            .asSequence()
            .filter { it.uploadStatus in possibleErrors }
            .map { it.uuid }
            .toList()

    // found runs only when at least one uuid matched.
    if (list.isEmpty().not()) {
        found(list)
    }
}

/**
 * Takes completed queues in UPLOADED status and gathers their attachments that are not yet
 * UPLOADED. It returns unmanaged copies, which stay readable after the Realm closes.
 */
fun findPendingTaskAttachmentsUploadedTaskQueue(realm: Realm, userId: Int): List<TaskAttachment> {
    return getTaskQueueUserId(realm, userId)?.filter { it.completed && it.uploadStatus == UploadStatus.UPLOADED.value }
            ?.flatMap { it.taskAttachments }
            ?.filter { it.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value }
            ?.map { realm.copyFromRealm(it) }
            ?: emptyList()
}

/**
 * Deletes inside one transaction for the user from loadValidUser. With no valid user, nothing is
 * deleted. Exceptions go to LoggerDelegate.emitter when it is set and are not rethrown.
 */
fun deleteInvalidPendentTaskQueue(realm: Realm) {
    try {
        realm.executeTransaction {
            val u = loadValidUser(realm) ?: return@executeTransaction
            deleteInvalidPendentTaskQueue(realm, u.id)
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun getTaskQueueUserId(realm: Realm?, userId: Int): RealmResults<TaskQueue>? {
    return realm?.where(TaskQueue::class.java)?.equalTo("userId", userId)?.findAll()
}

fun getTaskQueueForTaskIds(realm: Realm?, taskIds: Array<Int>): RealmResults<TaskQueue>? {
    return realm?.where(TaskQueue::class.java)?.`in`("idAtServer", taskIds)?.findAll()
}

/**
 * Refreshes first so the lookup sees the latest commits, then calls found only when a queue
 * exists.
 */
fun findPendentTaskQueue(realm: Realm, userId: Int, found: (TaskQueue) -> Unit) {
    realm.refresh()
    val taskQueue = findPendentTaskQueue(realm, userId)
    if (taskQueue != null) {
        found(taskQueue)
    }
}

/**
 * When no queue has this uuid, nothing changes, but the trace still stops and the instance still
 * closes.
 */
internal fun updateAudioSampleRate(uuid: String, sampleRate: Int) {
    val realm = Realm.getDefaultInstance()
    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        getTaskQueue(realm, uuid)?.apply {
            this.audioSampleRate = sampleRate
        }
    }
    trace.stop()
    realm.close()
}


internal fun updateUploadId(uuid: String, uploadId: String) {
    Realm.getDefaultInstance()?.let { realm ->
        val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.apply {
                this.uploadId = uploadId
            }
        }
        trace.stop()
        realm.close()
    }
}

fun updateTaskQueue(realm: Realm, taskId: Int, uuid: String, fileName: String) {
    // Only changes the queue inside a transaction opened by the caller
    if (!realm.isInTransaction) return
    val taskQueue = getTaskQueue(realm, uuid)
    if (taskQueue != null) {
        // Keeps a server id that is already set. For example, -1 becomes taskId, while 42 stays
        // 42.
        if (taskQueue.idAtServer <= -1) {
            taskQueue.idAtServer = taskId
        }
        // Each attachment is pointed at the task id, even when the queue already had one.
        for (attachment in taskQueue.taskAttachments) {
            attachment.taskId = taskId
        }
        // An existing file name is kept. Only an empty one is filled in.
        if (taskQueue.fileName.isEmpty()) {
            taskQueue.fileName = fileName
        }
        taskQueue.uploadStatus = UploadStatus.UPLOADING.value
    }
}

/**
 * Deletes empty-layer NOT_READY queues together with the Task that shares each uuid, but only when
 * more than one exists; a single one is left in place. deleteFromRealm needs an open write
 * transaction.
 */
internal fun deleteInvalidPendentTaskQueue(realm: Realm, userId: Int) {
    val invalids: RealmResults<TaskQueue> = getInvalidTaskQueue(realm, userId).isEmpty("layers").findAll()
    val allTasksOfUser = queryAllTasksOfUser(realm, userId)
    if (invalids.count() > 1) {
        try {
            invalids.filterNotNull().forEach { taskQueue ->
                val task: Task? = allTasksOfUser.firstOrNull { it.uuid == taskQueue.uuid }
                task?.deleteFromRealm()
                taskQueue.deleteFromRealm()
            }
        } catch (ex: java.lang.Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
    }
}

internal fun getTaskQueue(realm: Realm?, uuid: String): TaskQueue? {
    return realm?.where(TaskQueue::class.java)?.equalTo("uuid", uuid)?.findFirst()
}

internal fun notifyErrorOrInvalidate(
        uuid: String,
        newUploadStatus: Int,
        onRetry: (() -> Unit)? = null,
        onInvalidate: (() -> Unit)? = null
) {

    // Stays 0 when no default instance or no matching queue exists, so those cases take the retry
    // branch.
    var retry: Int = 0
    Realm.getDefaultInstance()?.let { realm ->
        val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.apply {
                this.uploadRetry++
                retry = this.uploadRetry
            }
        }
        trace.stop()
        realm.close()
    }
    // Below 60 attempts wait and retry, otherwise give up and set the new status
    if (retry < 60) {
        // Blocks the calling thread for five seconds before onRetry. For example, a stored 58
        // becomes 59 and retries; a stored 59 becomes 60 and goes to the else branch.
        Thread.sleep(5000)
        onRetry?.invoke()
    } else {
        Realm.getDefaultInstance()?.let { r ->
            val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            r.executeTransaction {
                getTaskQueue(r, uuid)?.apply {
                    // Resetting the counter to 0 means a later notifyErrorOrInvalidate for this
                    // uuid starts counting again from 1.
                    this.uploadRetry = 0
                    this.uploadStatus = newUploadStatus
                }
                // The Task with the same uuid gets the same status, so the queue and the task stay
                // in step.
                queryTaskFromAll(r, uuid)?.apply {
                    this.uploadStatus = newUploadStatus
                }
            }
            trace.stop()
            r.close()
        }
        onInvalidate?.invoke()
    }
}

/**
 * Marks both the queue and its Task as UPLOAD_ERROR and increments the retry counter, with no wait
 * and no callback.
 */
internal fun notifyErrorUpload(uuid: String) {
    val realm = Realm.getDefaultInstance()
    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        getTaskQueue(realm, uuid)?.apply {
            this.uploadRetry++
            this.uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
        queryTaskFromAll(realm, uuid)?.apply {
            this.uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
    }
    trace.stop()
    realm.close()
}

/**
 * Sets the counter back to 0, so notifyErrorOrInvalidate counts a fresh series of attempts for
 * this uuid.
 */
internal fun resetRetryCount(uuid: String) {
    Realm.getDefaultInstance()?.let { realm ->
        val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.apply {
                this.uploadRetry = 0
            }
        }
        trace.stop()
        realm.close()
    }
}

fun addETagIfPossible(uuid: String, realmETag: RealmETag) {
    // With no default instance, returns without tracing or writing.
    val realm = Realm.getDefaultInstance() ?: return
    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        val taskQueue: TaskQueue? = getTaskQueue(realm, uuid)
        taskQueue?.appendTag(realmETag)
    }
    trace.stop()
    realm.closeIfNeeded()
}

fun logTaskLoaded(taskQueue: TaskQueue) {
    try {
        // Deleted or invalidated queues are skipped.
        if (taskQueue.isValid.not()) return
        // The fields are copied out before the async transaction, because managed Realm objects
        // cannot be read on its background thread.
        val userId = taskQueue.userId
        val idAtServer = taskQueue.idAtServer
        val uuid = taskQueue.uuid
        val realm: Realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync({ r: Realm ->
            val log = WhisperLog(userId = userId, taskId = idAtServer, uuid = uuid, date = Date(), description = "User loaded task")
            appendWhisperLog(realm = r, whisperLog = log)
        }, { realm.close() }, {
            realm.close()
        })
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}
