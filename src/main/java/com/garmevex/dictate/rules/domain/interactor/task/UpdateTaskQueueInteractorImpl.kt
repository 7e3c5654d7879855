/*
 * Changes one field on one or more locally stored task-queue records in Realm, then reports the
 * change to a callback on the main thread. A caller first calls update() to store the target
 * uuids, the FieldType and the new value in this instance, then calls execute(), which registers
 * the callback and hands the instance to the InteractorRunner, which invokes run(). run() picks a
 * branch by FieldType, writes inside a Realm transaction timed by a Firebase Performance trace,
 * and posts one of the callback methods. A group change goes on to a network fetch of document
 * types, whose result is written back in its own transaction before the callback fires.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentDelete
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.findLocalTaskAttachments
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskFromAll
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getDocumentTypes
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import com.garmevex.dictate.rules.helper.FieldType
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import io.realm.Realm
import io.realm.RealmList
import java.util.Date

/**
 * Keeps the pending update in mutable fields, so a single instance handles one update at a time;
 * calling update() again before run() finishes replaces the uuids, field and value that run()
 * reads.
 */
class UpdateTaskQueueInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateTaskQueueInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    UpdateTaskQueueInteractor
{
    // Target task uuids; cleared and refilled by each update() call, and blank entries are skipped
    // in run().
    private val uuid: MutableList<String> = mutableListOf()
    // Selects the branch in run(); while it is null, every uuid falls to the empty else branch and
    // no callback is posted.
    private var fieldType: FieldType? = null
    // New value, cast in each branch to the type that branch needs (Int, String, TaskAttachment or
    // TaskAttachmentDelete).
    var value: Any? = null

    // These helpers post to the main thread so callback methods run there, null-checking the
    // callback at delivery time; each returns whatever TaskPoster.post returns.
    private fun notifyTaskQueueUpdated(): Boolean {
        return mainThread.post {
            callback?.taskQueueUpdated()
        }
    }

    private fun taskQueueAttachmentInserted(): Boolean {
        return mainThread.post {
            callback?.taskQueueAttachmentInserted()
        }
    }

    private fun taskQueueAttachmentRemoved(): Boolean {
        return mainThread.post {
            callback?.taskQueueAttachmentRemoved()
        }
    }

    // Posted after a 401 from the document-type request, once all users have been invalidated.
    private fun notifyInvalidToken(): Boolean {
        return mainThread.post {
            callback?.onInvalidToken()
        }
    }

    // Runs after run() has closed its Realm, so the success handler opens and closes its own
    // instance; Realm instances cannot be shared across threads, and the handler may run on a
    // different thread. It refreshes the group's document types from the server, then reselects
    // the task's document type from the refreshed list.
    private fun syncDocumentTypeWhenGroupChange(token: String, groupId: Int, defaultTemplateId: Int, taskUuid: String) {
        okHttpClientManager?.let { manager ->
            getDocumentTypes(
                manager.instance,
                manager.baseUrl,
                userToken = token,
                authorId = groupId,
                success = { documentTypes ->
                    val realm = Realm.getDefaultInstance()
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    realm.executeTransaction {
                        // The user's current document type id, or 0 when there is none, is passed
                        // along with the fetched types; what updateDocumentType does with it is
                        // decided inside that function.
                        val user = loadValidUser(realm)
                        updateDocumentType(realm, groupId, documentTypes, user?.documentType?.id ?: 0)
                        val taskQueueMain = getTaskQueue(realm, taskUuid)
                        if (taskQueueMain != null) {
                            val group = user?.groups?.filter { !it.old }?.firstOrNull { it.id == groupId }
                            // Preference order: the user's own document type id, then the group's
                            // default template, then -1, which matches no id. For example, a user
                            // with no document type in a group whose defaultTemplateId is 12 gives
                            // 12.
                            val selectedTemplateId = user?.documentType?.id
                                ?: group?.defaultTemplateId
                                ?: -1
                            // Three-step fallback over the group's non-old types: the selected id,
                            // then the user's type id, then the first non-old type; it is null
                            // when the group is not found among the user's non-old groups.
                            val documentType = group?.documentTypes
                                ?.filter { !it.old }
                                ?.run {
                                    firstOrNull { it.id == selectedTemplateId && !it.old }
                                        ?: firstOrNull { it.id == user?.documentType?.id && !it.old }
                                        ?: firstOrNull { !it.old }
                                }
                            taskQueueMain.documentType = documentType
                            // log
                            val whisperLog = WhisperLog(taskQueueMain.userId, taskQueueMain.idAtServer, taskUuid, Date(), "User changed document type from group sync")
                            appendWhisperLog(realm, whisperLog)
                        }
                    }
                    trace.stop()
                    realm.close()
                    notifyTaskQueueUpdated()
                },
                error = { errorMessage ->
                    when (errorMessage.code) {
                        // An unauthorized response invalidates every stored user before telling
                        // the UI that the token is no longer valid.
                        401 -> {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }
                        // Connectivity failures still post taskQueueUpdated so the UI can refresh
                        // with the locally saved group; any other error code posts no callback at
                        // all.
                        NO_INTERNET_CONNECTION, IO_EXCEPTION, TIMEOUT -> notifyTaskQueueUpdated()
                        else -> {}
                    }
                }
            )
        }
    }

    // Any exception, including a failed cast of value, ends the loop and goes only to
    // LoggerDelegate.emitter, when it is set; no callback is posted in that case.
    override fun run() {
        try {
            for (id in uuid) {
                // A blank uuid is skipped with no write and no callback.
                if (id.isBlank()) {
                    continue
                }
                when (fieldType) {
                    FieldType.PRIORITY -> {
                        // Rejects a non-Int or negative value before any Realm instance is opened,
                        // so nothing needs closing on these paths.
                        val priority = value as? Int ?: throw IllegalArgumentException("value is not a Integer")
                        if (priority < 0) throw IllegalArgumentException("priority should not be negative")
                        val realm = Realm.getDefaultInstance()
                        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                        trace.start()
                        realm.executeTransaction {
                            val taskQueue = getTaskQueue(realm, id)
                            taskQueue?.priority = priority
                        }
                        trace.stop()
                        realm.close()
                        notifyTaskQueueUpdated()
                        // Returning here means only the first non-blank uuid gets the new
                        // priority; any later ids in the list are not visited.
                        return
                    }
                    FieldType.GROUP -> {
                        // A hard cast: a non-Int value throws ClassCastException, which the outer
                        // catch logs.
                        val groupId: Int = value as Int
                        val realm = Realm.getDefaultInstance()
                        val user = loadValidUser(realm)
                        // With no valid user there is no token for the sync call, so the Realm is
                        // closed, the UI is still notified, and the loop moves on to the next
                        // uuid.
                        if (user == null) {
                            realm.close()
                            notifyTaskQueueUpdated()
                            continue
                        }
                        val token = user.token
                        val defaultTemplateId: Int = user.group?.defaultTemplateId ?: 0
                        val taskQueue = getTaskQueue(realm, id)
                        if (taskQueue != null) {
                            // -1 means "no group": it clears both the group and the document type,
                            // and neither a log entry nor a sync follows.
                            if (groupId != -1) {
                                val group = user.groups.firstOrNull { it.id == groupId && !it.old }
                                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                trace.start()
                                realm.executeTransaction {
                                    taskQueue.group = group
                                    // log
                                    val whisperLog = WhisperLog(taskQueue.userId, taskQueue.idAtServer, id, Date(), "User has changed group")
                                    appendWhisperLog(realm, whisperLog)

                                    // Picks the type whose id equals the new group's
                                    // defaultTemplateId; this does not check the old flag, unlike
                                    // the fallback below.
                                    val findDocumentTypeFromDefault: (RealmList<DocumentType>) -> DocumentType? =
                                        { documents ->
                                            documents.firstOrNull { group != null && it.id == group.defaultTemplateId }
                                        }
                                    val findAnyDocumentTypeOrNull: () -> DocumentType? =
                                        { group?.documentTypes?.firstOrNull { !it.old } }
                                    // If group is null (unknown id or only old matches), the
                                    // document type also becomes null. Otherwise, for example,
                                    // defaultTemplateId 5 with types [3, 5] picks 5, and with
                                    // types [3, 7] falls back to the first non-old type.
                                    taskQueue.documentType = group?.documentTypes
                                        ?.let(findDocumentTypeFromDefault)
                                        ?: findAnyDocumentTypeOrNull()
                                    // log
                                    val whisperLog2 = WhisperLog(taskQueue.userId, taskQueue.idAtServer, id, Date(), "User has changed document from group sync")
                                    appendWhisperLog(realm, whisperLog2)
                                }
                                trace.stop()
                            } else {
                                realm.executeTransaction {
                                    taskQueue.group = null
                                    taskQueue.documentType = null
                                }
                            }
                        }
                        // A real group change ends in the network sync, which posts the callback
                        // itself; the Realm is closed first because the sync opens its own
                        // instance.
                        if(taskQueue != null && groupId != -1) {
                            realm.close()
                            syncDocumentTypeWhenGroupChange(token, groupId, defaultTemplateId, id)
                            return
                        }
                        realm.close()
                        notifyTaskQueueUpdated()
                        return
                    }
                    // Unlike PRIORITY, GROUP and NOTE, this branch does not return, so every uuid
                    // in the list is updated and a taskQueueUpdated callback is posted for each
                    // one.
                    FieldType.DOCUMENT_TYPE -> {
                        val documentTypeId: Int = value as Int
                        val realm = Realm.getDefaultInstance()
                        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                        trace.start()
                        realm.executeTransaction {
                            val taskQueue = getTaskQueue(realm, id)
                            if (taskQueue != null) {
                                // -1 clears the type; a change is logged whenever the task exists,
                                // including when it is cleared.
                                if (documentTypeId != -1) {
                                    // Falls back to firstOrNull over the group's types when no id
                                    // matches; stays null when the task has no group.
                                    val documentType =
                                        taskQueue.group?.documentTypes?.firstOrNull { it.id == documentTypeId }
                                            ?: taskQueue.group?.documentTypes?.let { it.firstOrNull() }
                                    taskQueue.documentType = documentType
                                } else {
                                    taskQueue.documentType = null
                                }
                                // log
                                val whisperLog = WhisperLog(taskQueue.userId, taskQueue.idAtServer, id, Date(), "User changed document type")
                                appendWhisperLog(realm, whisperLog)
                            }
                        }
                        trace.stop()
                        realm.close()
                        notifyTaskQueueUpdated()
                    }
                    // Also has no return, so every listed uuid is updated and notified in turn.
                    FieldType.UPLOAD_STATUS -> {
                        val realm = Realm.getDefaultInstance()
                        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                        trace.start()
                        realm.executeTransaction {
                            val taskQueue =
                                getTaskQueue(realm, id)
                            if (taskQueue != null) {
                                // The cast runs inside the transaction; executeTransaction cancels
                                // the transaction and rethrows when its block throws, so a non-Int
                                // value leaves both records unchanged.
                                taskQueue.uploadStatus = value as Int
                                // The same status is copied onto the task found by
                                // queryTaskFromAll, so the two records keep the same uploadStatus.
                                val task = queryTaskFromAll(realm, id)
                                task?.uploadStatus = taskQueue.uploadStatus
                            }
                        }
                        trace.stop()
                        realm.close()
                        notifyTaskQueueUpdated()
                    }
                    FieldType.NOTE -> {
                        // Any non-String value, including null, throws before a Realm instance is
                        // opened.
                        val note = value as? String ?: throw IllegalArgumentException("value is not a Integer")
                        val realm = Realm.getDefaultInstance()
                        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                        trace.start()
                        realm.executeTransaction {
                            val taskQueue = getTaskQueue(realm, id)
                            if (taskQueue != null) taskQueue.note = note
                            val task = queryTaskOfUuid(realm, id)
                            // hasNotes follows the note text, so an empty string clears the flag;
                            // the task is updated even if no queue entry was found.
                            if (task != null) task.hasNotes = note.isNotEmpty()
                        }
                        trace.stop()
                        realm.close()
                        notifyTaskQueueUpdated()
                        return
                    }
                    // Non-TaskAttachment values are skipped without a callback; every uuid in the
                    // list is processed, since this branch does not return.
                    FieldType.INSERT_ATTACHMENT -> {
                        val taskAttachment = value as? TaskAttachment
                        if(taskAttachment != null) {
                            val realm = Realm.getDefaultInstance()
                            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                            trace.start()
                            realm.executeTransaction {
                                val user = loadValidUser(realm)
                                user?.let {
                                    val taskAttachments = findLocalTaskAttachments(realm, user.id)
                                    // local attachments get negative ids below the current smallest one
                                    var newId: Int = taskAttachments.minOfOrNull { it.id } ?: 0
                                    // Worked ids: existing ids [-3, 2] give a minimum of -3, so
                                    // the new id is -4; no attachments gives 0, so -1; a minimum
                                    // of 2 also gives -1.
                                    newId = if (newId >= 0) -1 else newId - 1
                                    taskAttachment.id = newId
                                    // Both writes are silently skipped when no queue entry or task
                                    // matches the uuid, yet taskQueueAttachmentInserted is still
                                    // posted.
                                    getTaskQueue(realm, id)?.taskAttachments?.add(taskAttachment)
                                    queryTaskOfUuid(realm, id)?.hasAttachments = true
                                }
                            }
                            trace.stop()
                            realm.close()
                            taskQueueAttachmentInserted()
                        }
                    }
                    FieldType.REMOVE_ATTACHMENT -> {
                        val taskAttachmentDelete = value as? TaskAttachmentDelete
                        if(taskAttachmentDelete != null) {
                            val realm = Realm.getDefaultInstance()
                            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                            trace.start()
                            // Stays false when no queue entry exists, so the task is then marked
                            // as having no attachments.
                            var hasAttachments = false
                            realm.executeTransaction {
                                val taskQueue = getTaskQueue(realm, id)
                                if (taskQueue != null) {
                                    val taskAttachment =
                                        taskQueue.taskAttachments.firstOrNull {
                                            it.id == taskAttachmentDelete.taskAttachmentId
                                        }
                                    if (taskAttachment != null) {
                                        // The file name is read and the file deleted before
                                        // deleteFromRealm, because a deleted Realm object can no
                                        // longer be read.
                                        deleteTaskAttachmentFile(
                                            taskAttachmentDelete.directory,
                                            taskAttachment.fileName
                                        )
                                        taskQueue.taskAttachments.remove(taskAttachment)
                                        taskAttachment.deleteFromRealm()
                                    }
                                    // Computed after the removal, so removing the last attachment
                                    // turns the task's flag off.
                                    hasAttachments = taskQueue.taskAttachments.isNotEmpty()
                                }
                                val task = queryTaskOfUuid(realm, id)
                                task?.hasAttachments = hasAttachments
                            }
                            trace.stop()
                            realm.close()
                            taskQueueAttachmentRemoved()
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) { LoggerDelegate.emitter?.invoke(e) }
    }

    // The callback must be configured before the task is handed to the runner, since run() posts
    // to it.
    override fun execute(callback: UpdateTaskQueueInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    // Single-uuid form; it replaces any previously stored target list with this one id.
    override fun <T> update(uuid: String, fieldType: FieldType, value: T) {
        this.uuid.clear()
        this.uuid.add(uuid)
        this.fieldType = fieldType
        this.value = value
    }

    // List form; the whole list replaces the stored targets, though PRIORITY, GROUP and NOTE stop
    // after the first non-blank id.
    override fun <T> update(uuid: List<String>, fieldType: FieldType, value: T) {
        this.uuid.clear()
        this.uuid.addAll(uuid)
        this.fieldType = fieldType
        this.value = value
    }
}
