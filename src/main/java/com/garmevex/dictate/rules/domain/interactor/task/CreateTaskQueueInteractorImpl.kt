/*
 * Adds a local queue entry for a uuid, with a negative placeholder server id, an optional copied
 * subject, group and document type, plus a log record, all in one Realm transaction. Callers call
 * insert to store the parameters in fields, then execute, which registers the callback and
 * schedules run. If an entry for the uuid already exists nothing is written, yet the callback is
 * still told the uuid was inserted. Exceptions go to the logger emitter and suppress the callback.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryAllTasks
import com.garmevex.dictate.rules.domain.repository.queryGroup
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor
import java.util.Date

class CreateTaskQueueInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster
) : InteractorImpl<CreateTaskQueueInteractor.Callback>(interactorExecutor, mainThread),
    Interactor, CreateTaskQueueInteractor {

    /**
     * Parameters set by insert and read by run, so insert must come before execute; -1 marks an id
     * that was not given.
     */
    private var uuid: String = ""
    private var userId: Int = -1
    private var priority: Int = -1
    private var groupId: Int = -1
    private var documentTypeId: Int = -1
    private var subject: Subject?  = null


    override fun insert(uuid: String, userId: Int, priority: Int, groupId: Int, documentTypeId: Int, subject: Subject?) {
        this.uuid = uuid
        this.userId = userId
        this.priority = priority
        this.groupId = groupId
        this.documentTypeId = documentTypeId
        this.subject = subject
    }

    override fun run() {
        try {
            val r: Realm = Realm.getDefaultInstance()
            val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            try {
            r.executeTransaction {
                // The placeholder is one below the smallest task id, capped at -1: with ids 5 and
                // 12, minId is 5 and newId 4, which is reset to -1; with ids -3 and 7, newId is
                // -4.
                val minId: Number? = queryAllTasks(r).minOfOrNull { it.id }
                // the new local id is always negative
                var newId = -1
                if (minId != null) {
                    newId = minId.toInt() - 1
                    if (newId >= 0) {
                        newId = -1
                    }
                }
                val taskQueue: TaskQueue? = getTaskQueue(r, uuid)
                if (taskQueue == null) {
                    // Reached only when getTaskQueue found no entry, so the uuid is used as the
                    // key of a new object.
                    val taskQueueEntity = r.createObject(
                        TaskQueue::class.java,
                        uuid
                    )
                    // Removes any subject already linked to the new entry before the copy below is
                    // attached.
                    taskQueueEntity.subject?.deleteFromRealm()
                    // The given subject is copied field by field into a new Subject created in
                    // this Realm, so the entry links to its own record.
                    subject?.let {
                        val newSubject: Subject = r.createObject(Subject::class.java)
                        newSubject.name = it.name
                        newSubject.middleName = it.middleName
                        newSubject.lastName = it.lastName
                        newSubject.visitorId = it.visitorId
                        newSubject.birth = it.birth
                        newSubject.alternativeId = it.alternativeId
                        newSubject.admitDate = it.admitDate
                        newSubject.prefix = it.prefix
                        taskQueueEntity.subject = newSubject
                    }
                    taskQueueEntity.idAtServer = newId
                    taskQueueEntity.userId = userId
                    taskQueueEntity.priority = priority
                    // A group is kept only when it exists and is not marked old; a missing or old
                    // group leaves the entry without a group and no document type is assigned.
                    if (groupId > -1) {
                        val selectedGroup: Group? = queryGroup(r, groupId)
                        if (selectedGroup?.old == false) {
                            taskQueueEntity.group = selectedGroup
                        } else {
                            taskQueueEntity.group = null
                        }
                        taskQueueEntity.group?.let { entityGroup ->
                            val selectedDocumentType: DocumentType? = entityGroup.documentTypes?.firstOrNull { !it.old && it.id == documentTypeId }
                            if (selectedDocumentType == null) {
                                val firstDocumentType = entityGroup.documentTypes?.firstOrNull { !it.old }
                                taskQueueEntity.documentType = firstDocumentType
                            } else {
                                taskQueueEntity.documentType = selectedDocumentType
                            }
                        }
                    } else {
                        // A groupId of -1 or below clears both links.
                        taskQueueEntity.group = null
                        taskQueueEntity.documentType = null
                    }
                    // The log records the negative placeholder id, since no server id exists yet.
                    val log = WhisperLog(
                        userId, newId, uuid, Date(), "User created task"
                    )
                    appendWhisperLog(r, log)
                }
            }
            } finally {
                trace.stop()
                r.close()
            }
            // Called even when the entry already existed and nothing was written.
            notifyTaskQueueInserted(uuid)
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
    }

    private fun notifyTaskQueueInserted(uuid: String) {
        mainThread.post { callback?.taskQueueInserted(uuid) }
    }

    override fun execute(callback: CreateTaskQueueInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }
}
