/*
 * Keeps Task records in a Realm database in step with task lists coming from a server, and holds
 * the queries the rest of the code reads tasks through. insertOrUpdateTasks is the main sync path:
 * prepareTasks filters the incoming list against the device's TaskQueue entries, updateOldTask
 * copies local bookkeeping from stored records onto incoming ones, and then stale rows are written
 * over or deleted. Locally created recordings start as stub tasks with negative ids from
 * createOrUpdateStubTask, and replaceStubTask later moves their data onto the server id found by
 * uuid. Most writers here expect the caller's Realm to already be in a transaction;
 * insertOrUpdateTasks, saveTask and updateTasksAndDelete open their own instead.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.AudioMeta
import com.garmevex.dictate.rules.domain.model.LatestTranscription
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.threeten.bp.Instant
import java.util.Date

/**
 * Status values that queryQueueTasks treats as still in the queue.
 */
private val queueStatus = arrayOf(
    TaskStatus.NEW.value,
    TaskStatus.VR.value,
    TaskStatus.PENDING.value
)

/**
 * Fills in a blank uuid on each incoming task from the stored task with the same id. The tasks are
 * changed in place, so callers can ignore the returned list. If either list is empty it returns an
 * empty list and changes nothing.
 */
fun addUuidIfNeeded(newTasks: List<Task>, allTasks: List<Task>): List<Task> {
    if (newTasks.isEmpty() || allTasks.isEmpty()) return emptyList()
    // The filter below keeps every element, because these ids come from newTasks itself, so the
    // returned list holds the same task objects.
    val newTasksId = newTasks.map { it.id }.toIntArray()
    val uuidsById = HashMap<Int, String>()
    for (task in allTasks) {
        // Stored tasks with a null uuid are left out of the lookup, so they can never supply a
        // value.
        val uuid = task.uuid ?: continue
        uuidsById[task.id] = uuid
    }
    val matchingTasks = newTasks.filter { newTasksId.contains(it.id) }
    for (task in matchingTasks) {
        if (task.uuid.isNullOrEmpty()) {
            val uuid = uuidsById[task.id] ?: continue
            // An empty stored uuid is not copied, so the incoming task keeps its blank value.
            if (uuid.isNotEmpty()) {
                task.uuid = uuid
            }
        }
    }
    return matchingTasks
}

/**
 * Finds the task by uuid, then creates a stub or updates the one already there. It needs an open
 * transaction: without one, the thrown IllegalStateException is caught, logged and turned into a
 * null result like any other failure. A duration of -1.0 means no length is known yet.
 */
fun createOrUpdateStubTask(
    realm: Realm,
    priority: Int,
    uuid: String,
    userId: Int,
    subject: Subject?,
    uploadStatus: UploadStatus,
    duration: Double = -1.0,
    note: String,
    hasAttachments: Boolean
): Task? {
    try {
        if (realm.isInTransaction.not()) {
            throw IllegalStateException("Realm not in transaction on createOrUpdateStubTask")
        }
        val tasks = queryAllTasks(realm)
        var task = tasks.find { it.uuid == uuid }
        if (task == null) {
            // Stub tasks get a negative id
            val id = ((tasks.minOfOrNull { it.id } ?: 0) - 1).let { if (it >= 0) -1 else it }
            val transcription = realm.copyToRealmOrUpdate(LatestTranscription(subject, id))
            // AudioMeta is only created when a duration is known (zero or more); otherwise the new
            // stub has none.
            val audioMeta = if (duration >= 0.0) {
                realm.copyToRealmOrUpdate(AudioMeta(id, duration))
            } else {
                null
            }
            task = Task(
                id = id,
                createdAt = Date(Instant.now().toEpochMilli()),
                uuid = uuid,
                priority = priority,
                userId = userId,
                audioMeta = audioMeta,
                latestTranscription = transcription,
                status = TaskStatus.NEW.value,
                uploadStatus = uploadStatus.value,
                hasNotes = note.isNotEmpty(),
                hasAttachments = hasAttachments
            )
            realm.insertOrUpdate(task)
        } else {
            task.uploadStatus = uploadStatus.value
            task.priority = priority
            task.hasNotes = note.isNotEmpty()
            task.hasAttachments = hasAttachments
            // A missing AudioMeta is created even when duration is the default -1.0, unlike the
            // new-stub branch above.
            task.audioMeta.apply {
                if (this == null) {
                    task.audioMeta = realm.copyToRealmOrUpdate(AudioMeta(task.id, duration))
                } else if (task.audioMeta?.duration != duration) {
                    task.audioMeta?.duration = duration
                }
            }
            task.latestTranscription.apply {
                if (this == null) {
                    task.latestTranscription =
                        realm.copyToRealmOrUpdate(LatestTranscription(subject, task.id))
                } else {
                    // A null subject removes the stored subject: the merge fields and then the
                    // transcription row are deleted.
                    if (subject == null) {
                        task.latestTranscription?.mergeFields?.deleteFromRealm()
                        task.latestTranscription?.deleteFromRealm()
                    } else {
                        // These assignments only take effect when mergeFields exists; if it is
                        // null, the subject is silently not stored.
                        task.latestTranscription?.mergeFields?.firstName = subject.name
                        task.latestTranscription?.mergeFields?.middleName = subject.middleName
                        task.latestTranscription?.mergeFields?.lastName = subject.lastName
                        task.latestTranscription?.mergeFields?.visitorId = subject.visitorId
                        task.latestTranscription?.mergeFields?.dob = subject.birth
                        task.latestTranscription?.mergeFields?.prefix = subject.prefix
                    }
                }
            }
        }
        return task
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        return null
    }
}

/**
 * Deletes every task whose id is not in possibleNewTaskIds, together with its audio and AudioMeta
 * rows. The deletes need the caller's open write transaction.
 */
fun deleteNotMatchingTasks(oldTasks: List<Task>, possibleNewTaskIds: List<Int>) {
    oldTasks.forEach { task: Task ->
        if (possibleNewTaskIds.contains(task.id).not()) {
            task.audio.apply {
                // The validity checks skip child objects that were already deleted, for example
                // when two tasks point at the same row.
                if (this?.isValid == true) {
                    deleteFromRealm()
                }
            }
            task.audioMeta.apply {
                if (this?.isValid == true) deleteFromRealm()
            }
            task.deleteFromRealm()
        }
    }
}

/**
 * Gives incoming tasks that have no AudioMeta, or a zero duration, the AudioMeta of the stored
 * task with the same id. copyFromRealm detaches it, so the new task carries an unmanaged copy
 * rather than the stored row.
 */
fun fixAudioMetaIfNeeded(
    realm: Realm,
    oldTasksOnDatabase: List<Task>,
    newTasks: List<Task>
) {
    val indexes = oldTasksOnDatabase.mapIndexed { i, task -> task.id to i }
        .toMap()
    for (task in newTasks) {
        if (task.audioMeta == null || task.audioMeta?.duration == 0.0) {
            val index = indexes[task.id] ?: continue
            task.audioMeta = oldTasksOnDatabase.getOrNull(index)?.audioMeta?.run(realm::copyFromRealm)
        }
    }
}

/**
 * Merges a server task list into the stored tasks of userId inside one transaction. Afterwards it
 * calls needsToQuery with the ids that still need a transcoding lookup, and only when there are
 * any. If realm is left as its default, a fresh default instance is opened here and never closed.
 */
fun insertOrUpdateTasks(
    realm: Realm = Realm.getDefaultInstance(),
    newTasks: List<Task>,
    tasksUploading: List<String>,
    userId: Int,
    taskIdPlaying: Int = -1,
    needsToQuery: (taskId: List<Int>) -> Unit = {}
) {
    val transcodingTasksId = ArrayList<Int>()
    // Adds an id only once, so an id reported by both the new-task branch and updateOldTask is
    // queried once.
    val addTranscodingId: (id: Int) -> Unit = {
        if (!transcodingTasksId.contains(it)) {
            transcodingTasksId.add(it)
        }
    }
    FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply {
        start()

        realm.executeTransaction {
            val tmpTaskOnDevices = mutableListOf<TaskQueue>()
            getTaskQueueUserId(realm, userId)?.let {
                tmpTaskOnDevices.addAll(it)
            }
            // The uuids counted as uploading: those in the device queue plus those passed in. This
            // set is used later to decide which local NEW tasks survive.
            val tmpTasksUploading =
                tmpTaskOnDevices.map { it.uuid }.toMutableList().apply {
                    tasksUploading.forEach {
                        if (contains(it).not()) {
                            add(it)
                        }
                    }
                }
            // Only non-negative server ids are kept, so queue entries for stubs not yet replaced
            // never match a stored id here.
            val tmpTaskIdOnDevices =
                tmpTaskOnDevices.map { it.idAtServer }.filter { it >= 0 }.toList()

            val newTaskReady = prepareTasks(
                newTasks = newTasks,
                taskQueuesOnDevice = tmpTaskOnDevices,
                tasksUploading = tasksUploading,
            )
            // The count covers tasks of all users, not only userId.
            val countTaskOnDatabase = realm.where(Task::class.javaObjectType).count()
            clearAudioIfNeeded(realm, countTaskOnDatabase)
            clearAudioMetaIfNeeded(realm, countTaskOnDatabase)
            clearInvalidSubjectIfNeeded(realm)

            val getOldTasks = realm.where(Task::class.javaObjectType).equalTo("userId", userId)
            val oldTasksOnDatabase = getOldTasks.findAll()
            // The return value is ignored on purpose, because addUuidIfNeeded changes
            // newTaskReady's task objects in place.
            addUuidIfNeeded(newTaskReady, oldTasksOnDatabase)
            // newTasks holds the same objects as newTaskReady (the filter does not copy), so
            // AudioMeta fixes made for tasks kept by prepareTasks show up in what gets inserted.
            fixAudioMetaIfNeeded(realm, oldTasksOnDatabase, newTasks)

            // Narrows the user query to uploaded tasks with non-negative ids, which leaves out
            // stubs and uploads still in progress.
            val oldCompletedTasksOnDatabase = getOldTasks
                .greaterThanOrEqualTo("id",0)
                .equalTo("uploadStatus", UploadStatus.UPLOADED.value)
                .findAll()
            if (newTaskReady.isNotEmpty()) {
                if (oldTasksOnDatabase.isNotEmpty()) {
                    val newTasksId = newTaskReady.map { it.id }
                    if (oldCompletedTasksOnDatabase.isNotEmpty()) {
                       deleteNotMatchingTasks(
                            oldTasks = oldCompletedTasksOnDatabase,
                            possibleNewTaskIds = newTasksId
                        )
                    }
                    // Only valid, non-negative stored tasks that are also in the incoming list can
                    // be treated as an older version of an incoming task.
                    val oldTasksOnDatabaseMappingValid = oldTasksOnDatabase
                        .filter { it.isValid && it.id >= 0 && newTasksId.contains(it.id) }
                    val indexesTasksOnDatabase =
                        oldTasksOnDatabaseMappingValid.mapIndexed { i, task -> task.id to i }
                            .toMap()
                    // Same per-task merge as prepareUpdateTasks: child objects get the task's id,
                    // and the task is then handled as either a brand-new task or an update of a
                    // stored one.
                    for (task in newTaskReady) {
                        val id = task.id
                        task.audio?.id = id
                        task.audioMeta?.id = id
                        // For NEW tasks the local note and attachment flags and the stored subject
                        // win over the server copy, because they may hold edits not yet uploaded.
                        if (task.status == TaskStatus.NEW.value) {
                            oldTasksOnDatabase.firstOrNull { it.id == task.id }?.let {
                                task.hasNotes = it.hasNotes
                                task.hasAttachments = it.hasAttachments
                                it.latestTranscription?.apply {
                                    mergeFields?.let {
                                        task.latestTranscription?.apply {
                                            this.id = task.id
                                            mergeFields = it
                                        }
                                    }
                                }
                            }
                        } else {
                            task.latestTranscription?.apply {
                                this.id = task.id
                                mergeFields.id = task.id
                            }
                        }
                        // A null position means the task was not stored before. A new NEW task
                        // needs a transcoding lookup; any other status is already complete on the
                        // server, so it is marked UPLOADED.
                        val oldTaskPosition = indexesTasksOnDatabase[id]
                        if (oldTaskPosition == null) {
                            task.userId = userId
                            if (task.status == TaskStatus.NEW.value) {
                                addTranscodingId(id)
                            } else {
                                task.uploadStatus = UploadStatus.UPLOADED.value
                            }
                        } else {
                            updateOldTask(
                                task,
                                oldTasksOnDatabaseMappingValid[oldTaskPosition],
                                taskIdPlaying,
                                addTranscodingId
                            )
                        }
                    }
                } else {
                    // With no stored tasks for this user, only the ids, userId and upload status
                    // are set up.
                    prepareTasks(
                        newTasks = newTaskReady,
                        userId = userId
                    )
                }

                realm.insertOrUpdate(newTaskReady)
                // After the insert, pending local NEW tasks with non-negative ids are checked
                // against the device state. Each one is deleted with its audio, AudioMeta and
                // transcription unless its id is in the device queue and its uuid is also in the
                // uploading set.
                val notMatchingTasks = realm.where(Task::class.javaObjectType)
                    .greaterThanOrEqualTo("id", 0)
                    .equalTo("userId", userId)
                    .equalTo("status", TaskStatus.NEW.value)
                    .notEqualTo("uploadStatus", UploadStatus.UPLOADED.value)
                    .notEqualTo("uploadStatus", UploadStatus.DRAFT.value)
                    .findAll()
                notMatchingTasks.forEach {
                    if (tmpTaskIdOnDevices.contains(it.id).not() || tmpTasksUploading.contains(it.uuid).not()) {
                        it.audio?.deleteFromRealm()
                        it.audioMeta?.deleteFromRealm()
                        it.latestTranscription?.deleteFromRealm()
                        it.deleteFromRealm()
                    }
                }
            } else {
                // An empty server list means no uploaded task should stay locally, so all of them
                // are deleted. Stubs and pending uploads are kept.
                if (oldCompletedTasksOnDatabase.isNotEmpty()) {
                    oldCompletedTasksOnDatabase.deleteAllFromRealm()
                }
            }
        }
        // The trace is stopped only after the transaction commits, so the timing covers the write.
        stop()
        // The callback runs after the commit, so anything it queries sees the new rows.
        if (transcodingTasksId.isNotEmpty()) {
            needsToQuery(transcodingTasksId)
        }
    }
}

/**
 * Builds one debug line per task of the user. The stored uploadStatus number is used as an index
 * into UploadStatus.values(), so a number outside the enum's range throws.
 */
fun mapAllTaskJson(realm:Realm, userId: Int): List<String> {
    return queryAllTasksOfUser(realm, userId).map {
        "id: ${it.id} uuid: ${it.uuid} UploadStatus: ${UploadStatus.values()[it.uploadStatus]} uploadProgress: ${it.uploadProgress} status: ${it.status} "
    }
}

/**
 * Sets upload status on incoming tasks and drops those not tracked on the device. Example: queue
 * server ids {10, -2}, and incoming tasks 10 (NEW), 11 (NEW) and 12 (WFA). Task 10 becomes
 * UPLOAD_ERROR, 11 is dropped, and 12 becomes UPLOADED. NEW tasks with negative ids pass through
 * unchanged.
 */
fun prepareTasks(
    newTasks: List<Task>,
    taskQueuesOnDevice: List<TaskQueue>,
    tasksUploading: List<String>
): List<Task> {
    if (newTasks.isEmpty()) return emptyList()
    val tmpTaskIdOnDevices = taskQueuesOnDevice.filter { it.idAtServer >= 0 }.map { it.idAtServer }
    val idRemoveList = mutableListOf<Int>()
    val uploadStatusNeedsUpdate = listOf(
        UploadStatus.UPLOADING.value,
        UploadStatus.UPLOAD_PENDENT.value,
        UploadStatus.UPLOADED_NEEDS_NOTIFY.value,
        UploadStatus.UPLOAD_NEEDS_COMPLETE.value,
        UploadStatus.NOT_READY.value,
        UploadStatus.READY_TO_UPLOAD.value,
        UploadStatus.TRANSCODING.value
    )
    val taskQueuesOnDeviceWithUploadProgress =
        taskQueuesOnDevice.filter { it.uploadStatus != UploadStatus.UPLOADED.value }
            .map { it.uuid to it.uploadStatus }.toMap()
    // Maps each queue entry's server id to its position. A later entry with the same server id
    // overwrites the earlier one.
    val taskQueuesOnDeviceWithIdMap =
        taskQueuesOnDevice.mapIndexed { i, taskQueue -> taskQueue.idAtServer to i }.toMap()

    newTasks.forEach { task ->
        if (task.status != TaskStatus.NEW.value) {
            task.uploadStatus = UploadStatus.UPLOADED.value
        } else {
            val tmpTaskId = task.id
            if (tmpTaskId >= 0) {
                if (task.status == TaskStatus.NEW.value && taskQueuesOnDeviceWithIdMap.containsKey(
                        tmpTaskId
                    ).not()) {
                    idRemoveList.add(tmpTaskId)
                } else {
                    taskQueuesOnDeviceWithUploadProgress.entries.forEach { entry ->
                        if (tasksUploading.contains(entry.key)) {
                            uploadStatusNeedsUpdate.contains(entry.value)
                        }
                    }
                    // A NEW server task that also has an entry in the device queue is marked
                    // UPLOAD_ERROR.
                    if (tmpTaskIdOnDevices.contains(tmpTaskId)) {
                        task.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                    } else {
                        val position = taskQueuesOnDeviceWithIdMap[tmpTaskId]
                        if (position != null) {
                            val taskQueue = taskQueuesOnDevice.getOrNull(position)
                            if (taskQueue == null) {
                                idRemoveList.add(tmpTaskId)
                            }
                        }
                    }
                }
            }
        }
    }
    // The returned list holds the same task objects, so the changes above are visible to the
    // caller.
    return newTasks.filter { idRemoveList.contains(it.id).not() }
}

/**
 * Runs the per-task merge of insertOrUpdateTasks on its own. It needs the caller's transaction
 * whenever oldTasksOnDatabase holds managed objects, because their child fields are reassigned.
 */
fun prepareUpdateTasks(newTasks: List<Task>, oldTasksOnDatabase: List<Task>, userId: Int, taskIdPlaying:Int, addTranscodingId:(task:Int)->Unit){
        val newTasksId = newTasks.map { it.id }
    val oldTasksOnDatabaseMappingValid = oldTasksOnDatabase
        .filter { it.isValid && it.id >= 0 && newTasksId.contains(it.id) }
    val indexesTasksOnDatabase =
        oldTasksOnDatabaseMappingValid.mapIndexed { i, task -> task.id to i }
            .toMap()
    for (task in newTasks) {
        val id = task.id
        task.audio?.id = id
        task.audioMeta?.id = id
        if (task.status == TaskStatus.NEW.value) {
            // Local flags and subject from the stored NEW task override what the server sent.
            oldTasksOnDatabase.firstOrNull { it.id == task.id }?.let {
                task.hasNotes = it.hasNotes
                task.hasAttachments = it.hasAttachments
                it.latestTranscription?.apply {
                    mergeFields?.let {
                        task.latestTranscription?.apply {
                            this.id = task.id
                            mergeFields = it
                        }
                    }
                }
            }
        } else {
            task.latestTranscription?.apply {
                this.id = task.id
                mergeFields.id = task.id
            }
        }
        // A missing position means there is no stored version: userId is set here, and the status
        // decides between a transcoding lookup and UPLOADED.
        val oldTaskPosition = indexesTasksOnDatabase[id]
        if (oldTaskPosition == null) {
            task.userId = userId
            if (task.status == TaskStatus.NEW.value) {
                addTranscodingId(id)
            } else {
                task.uploadStatus = UploadStatus.UPLOADED.value
            }
        } else {
            updateOldTask(
                task,
                oldTasksOnDatabaseMappingValid[oldTaskPosition],
                taskIdPlaying,
                addTranscodingId
            )
        }
    }
}

fun queryAllTasks(realm: Realm): RealmResults<Task> = realm.where(Task::class.java)
    .findAll()

fun queryAllTasksOfUser(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .equalTo("userId", userId)
        .findAll()
}

/**
 * distinct keeps one task per uuid, and the isNotEmpty condition removes tasks with an empty uuid.
 */
fun queryAllTasksOfUserNonEmptyUuid(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .equalTo("userId", userId)
        .distinct("uuid")
        .isNotEmpty("uuid")
        .findAll()
}

/**
 * Returns the task with the given id plus every task whose playback state is not INIT, so the
 * caller can reset the others and update that one.
 */
fun queryAllTasksUpdatePlaybackStatus(realm: Realm, id: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .equalTo("id", id)
        .or()
        .notEqualTo("playPauseStatus", PlayPauseStatus.INIT.value)
        .findAll()
}

fun queryAllTasksUpdatePlaybackStatusNotInit(realm: Realm): RealmResults<Task> {
    return realm.where(Task::class.java)
        .notEqualTo("playPauseStatus", PlayPauseStatus.INIT.value)
        .findAll()
}

/**
 * The group keeps the OR inside it, so the userId condition applies to both statuses. Newest tasks
 * come first.
 */
fun queryApprovalTasks(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .equalTo("userId", userId)
        .beginGroup()
        .equalTo("status", TaskStatus.WFA.value)
        .or()
        .equalTo("status", TaskStatus.WFSA.value)
        .endGroup()
        .sort("createdAt", Sort.DESCENDING)
        .findAll()
}

fun queryDraftTasks(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .equalTo("userId", userId)
        .equalTo("uploadStatus", UploadStatus.DRAFT.value)
        .sort("createdAt", Sort.DESCENDING)
        .findAll()
}

fun queryPositiveIdTasks(realm: Realm): RealmResults<Task> {
    return realm.where(Task::class.java).greaterThanOrEqualTo("id", 0)
        .findAll()
}

/**
 * Queue tasks are those with a status in queueStatus, excluding drafts, newest first.
 */
fun queryQueueTasks(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java)
        .`in`("status", queueStatus)
        .equalTo("userId", userId)
        .notEqualTo("uploadStatus", UploadStatus.DRAFT.value)
        .sort("createdAt", Sort.DESCENDING)
        .findAll()
}

/**
 * findFirst returns null when no task has the uuid.
 */
fun queryTaskFromAll(realm: Realm, uuid: String): Task? {
    return realm.where(Task::class.java).equalTo("uuid", uuid).findFirst()
}

fun queryTaskOfId(realm: Realm, id: Int): Task? {
    return realm.where(Task::class.java).equalTo("id", id).findFirst()
}

fun queryTaskOfUuid(realm: Realm, uuid: String): Task? {
    return realm.where(Task::class.java).equalTo("uuid", uuid).findFirst()
}


/**
 * Moves a stub task (found by uuid) onto the task with the server id, creating that task if it is
 * missing, and then deletes the stub. It needs an open transaction; failures, including a missing
 * transaction, are logged and swallowed. Nothing happens if no task has the uuid.
 */
fun replaceStubTask(
    realm: Realm,
    idAtServer: Int,
    uuid: String
) {
    try {
        if (realm.isInTransaction.not()) throw IllegalStateException("Realm is not in transaction, aborting")
        val stubTask: Task? = queryTaskOfUuid(realm, uuid)
        if (stubTask != null) {
            // An existing server task is reused, so its transcription subject can be updated in
            // place below.
            val updatedTask = queryTaskOfId(realm, idAtServer) ?: Task(id = idAtServer)
            updatedTask.apply {
                createdAt = stubTask.createdAt
                updatedAt = stubTask.updatedAt
                status = TaskStatus.NEW.value
                uploadStatus = stubTask.uploadStatus
                uploadProgress = stubTask.uploadProgress
                priority = stubTask.priority
                approved = stubTask.approved
                playPauseStatus = stubTask.playPauseStatus
                uploadProgress = stubTask.uploadProgress
                sendingPart = stubTask.sendingPart
                parts = stubTask.parts
                userId = stubTask.userId
                this.uuid = uuid
                fileName = stubTask.fileName
                audio = stubTask.audio
                audioMeta = stubTask.audioMeta
                hasNotes = stubTask.hasNotes
                hasAttachments = stubTask.hasAttachments
                // If the target already has merge fields, the stub's subject is copied into them.
                // Otherwise the stub's transcription object itself is written to Realm and linked
                // to the target.
                stubTask.latestTranscription?.apply {
                    var needsCopyToRealm = true
                    latestTranscription?.let {
                        it.mergeFields?.let {m->
                            needsCopyToRealm = false
                            m.firstName = mergeFields.firstName
                            m.middleName = mergeFields.middleName
                            m.lastName = mergeFields.lastName
                            m.visitorId = mergeFields.visitorId
                            m.dob = mergeFields.dob
                            m.prefix = mergeFields.prefix
                        }
                    }
                    if (needsCopyToRealm){
                        latestTranscription = realm.copyToRealmOrUpdate(this)
                    }
                }

            }
            realm.insertOrUpdate(updatedTask)
            // The stub is deleted last, after every field has been read from it.
            stubTask.deleteFromRealm()
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Copies local upload state from stored tasks that have a non-INIT playback state onto the
 * matching incoming tasks, by id. It also carries their playback state over, except for
 * skipTaskId. PAUSED or BUFFERING becomes INIT, so after a refresh only other states, such as
 * playing, survive.
 */
fun resetTasksOnDatabase(realm: Realm, newTasks: List<Task>, skipTaskId: Int = -1) {
    val mapTasks = newTasks.mapIndexed { i, task -> task.id to i }.toMap()
    val tasksState = realm.where(Task::class.java)
        .notEqualTo("playPauseStatus", PlayPauseStatus.INIT.value)
        .findAll()

    for (optTask in tasksState) {
        val idProcess = mapTasks[optTask.id]
        if (idProcess != null) {
            val taskExist = newTasks.getOrNull(idProcess)
            if (taskExist != null) {
                taskExist.uploadStatus = optTask.uploadStatus
                taskExist.uuid = optTask.uuid
                taskExist.uploadProgress = optTask.uploadProgress
                taskExist.sendingPart = optTask.sendingPart
                taskExist.parts = optTask.parts
                // The skipped task keeps its incoming playback state but still gets the upload
                // fields copied above.
                if (skipTaskId != -1 && skipTaskId == taskExist.id) continue
                taskExist.playPauseStatus =
                    if (optTask.playPauseStatus == PlayPauseStatus.PAUSED.value || optTask.playPauseStatus == PlayPauseStatus.BUFFERING.value) {
                        PlayPauseStatus.INIT.value
                    } else {
                        optTask.playPauseStatus
                    }
            }
        }
    }
}

/**
 * Writes the task in its own transaction and returns the managed copy from Realm, not the object
 * passed in. The lateinit variable is always assigned, because executeTransaction either runs the
 * block or throws.
 */
fun saveTask(realm: Realm, task: Task): Task {
    lateinit var copyTask: Task
    FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply {
        start()
        realm.executeTransaction {
            copyTask = realm.copyToRealmOrUpdate(task)
        }
        stop()
    }
    return copyTask
}

/**
 * Keeps the locally tracked upload data of a stored task on its incoming replacement. For NEW
 * tasks the stored upload status survives, and a TRANSCODING one is reported for a lookup; any
 * other status becomes UPLOADED.
 */
fun updateOldTask(
    newTask: Task,
    oldTask: Task,
    taskIdPlaying: Int,
    addTranscodingId: (Int) -> Unit
) {
    newTask.apply {
        createdAt = oldTask.createdAt
        uploadProgress = oldTask.uploadProgress
        sendingPart = oldTask.sendingPart
        parts = oldTask.parts
        userId = oldTask.userId
        uuid = oldTask.uuid
        fileName = oldTask.fileName
        uploadStatus = if (status == TaskStatus.NEW.value) {
            if (oldTask.uploadStatus == UploadStatus.TRANSCODING.value) {
                addTranscodingId(oldTask.id)
            }
            oldTask.uploadStatus
        } else {
            UploadStatus.UPLOADED.value
        }
        if (hasNotes != oldTask.hasNotes) {
            hasNotes = oldTask.hasNotes
        }
        if (hasAttachments != oldTask.hasAttachments) {
            hasAttachments = oldTask.hasAttachments
        }
        // Only the task that is playing keeps its playback state; every other task is reset to
        // INIT.
        if (oldTask.id == taskIdPlaying) {
            playPauseStatus = oldTask.playPauseStatus
        } else {
            playPauseStatus = PlayPauseStatus.INIT.value
        }
    }
}

/**
 * Replaces the stored task list with newTasks using its own default Realm instance and
 * transaction, and closes the instance afterwards. Every incoming task is marked UPLOADED. The
 * positions are read before the transaction, from the live results.
 */
fun updateTasksAndDelete(newTasks: List<Task>, taskId: Int) {
    val realm = Realm.getDefaultInstance()
    val oldTasks = queryAllTasks(realm)
    val taskPositions = oldTasks.mapIndexed { index, task -> task.id to index }.toMap()
    FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply {
        start()
        realm.executeTransaction {
            for (task in newTasks) {
                task.uploadStatus = UploadStatus.UPLOADED.value
                val position = taskPositions[task.id] ?: continue
                val oldTask = oldTasks[position] ?: continue
                val uuidOld = oldTask.uuid
                // A stored task with a blank uuid takes the incoming uuid, so that uuid lookups
                // still find it.
                if (uuidOld.isNullOrBlank()) {
                    val uuidNew = task.uuid
                    if (uuidNew != null && uuidNew.isNotBlank()) {
                        oldTask.uuid = task.uuid
                    }
                }
            }
            resetTasksOnDatabase(realm, newTasks)
            val newTasksId = newTasks.map { it.id }
            // Stored tasks with non-negative ids that are missing from the new list are deleted;
            // stubs with negative ids are kept.
            queryPositiveIdTasks(realm).forEach { opt ->
                if (newTasksId.contains(opt.id).not()) {
                    opt.deleteFromRealm()
                }
            }
            // If taskId is also in newTasks, the insert below writes it back.
            queryTaskOfId(realm, taskId)?.deleteFromRealm()
            realm.insertOrUpdate(newTasks)
        }
        stop()
    }
    realm.close()
}

/**
 * Sets the upload progress of the task with this uuid. It joins the caller's transaction if one is
 * open and otherwise commits its own. It does nothing on a closed Realm or an unknown uuid.
 */
fun updateUploadProgress(realm: Realm, uuid: String, uploadProgress: Int) {
    if (realm.isClosed) return
    val inTransaction = realm.isInTransaction
    if (!inTransaction) {
        realm.beginTransaction()
    }
    queryTaskFromAll(realm, uuid)?.apply {
        this.uploadProgress = uploadProgress
    }
    if (!inTransaction) {
        realm.commitTransaction()
    }
}

/**
 * Used when the user has no stored tasks: it gives each task and its child objects the task's id
 * and userId, and marks every task that is not NEW as UPLOADED.
 */
fun prepareTasks(
    newTasks: List<Task>,
    userId: Int
) {
    for (task in newTasks) {
        task.userId = userId
        val id = task.id
        task.audio?.id = id
        task.audioMeta?.id = id
        task.latestTranscription?.apply {
            this@apply.id = id
            mergeFields.id = id
        }
        if (task.status == TaskStatus.NEW.value) {
            continue
        }
        task.uploadStatus = UploadStatus.UPLOADED.value
    }
}
