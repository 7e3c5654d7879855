/*
 * Replaces the subject of a queued task in Realm and reports the outcome on the main thread. The
 * caller sets uuid and subject, then calls execute, which stores the callback and schedules run.
 * In one transaction, run deletes the queue's old subject, links a new managed copy, refreshes the
 * draft stub task and appends a log entry. Any exception, including an empty uuid, is logged and
 * reported as onError; otherwise onSuccess is posted.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue

import io.realm.Realm

import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

import java.util.Date

class UpdateSubjectInteractorImpl(interactorExecutor: InteractorRunner, mainThread: TaskPoster)
    : InteractorImpl<UpdateSubjectInteractor.Callback>(interactorExecutor, mainThread), Interactor, UpdateSubjectInteractor {

    private var _subject: Subject? = null

    private var _uuid: String = ""

    override var uuid: String
        get() = _uuid
        set(value) {
            _uuid = value
        }


    override var subject: Subject?
        get() = _subject
        set(atSubject) {
            _subject = atSubject
        }

    private fun notifyError() {
        mainThread.post {
            callback?.onError()
        }
    }

    private fun notifySuccess() {
        mainThread.post {
            callback?.onSuccess()
        }
    }

    override fun run() {
        try {
            // This throw is inside the try block, so a missing uuid ends in onError and not in a
            // crash.
            if (_uuid.isEmpty()) throw IllegalStateException("uuid is empty, impossible to set subject")

            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                val taskQueue = getTaskQueue(realm, _uuid)

                // When no queue matches the uuid the block is skipped, yet the run still ends in
                // onSuccess.
                taskQueue?.run {
                    // remove old subject if present
                    subject?.deleteFromRealm()

                    // update task queue subject
                    val subject = _subject
                    // When subject is null, the old subject is only deleted and no replacement is
                    // linked.
                    if (subject != null) {
                        // A new managed Subject is created and filled from the given one, so the
                        // caller's object is never stored itself.
                        val taskQueueSubjectRealm = realm.createObject(Subject::class.java) as Subject
                        taskQueueSubjectRealm.update(subject)

                        taskQueue.subject = taskQueueSubjectRealm
                    }

                    // update stub task corresponding to the task queue
                    createOrUpdateStubTask(
                        realm, taskQueue.priority, _uuid, userId, taskQueue.subject,
                        UploadStatus.DRAFT, totalDurationMilliseconds(), note, taskAttachments.isNotEmpty()
                    )

                    appendWhisperLog(
                        realm, WhisperLog(
                            userId, idAtServer, _uuid, Date(), "User added subject/client"
                        )
                    )
                }
            }
            realm.close()
            // onSuccess is posted only after the transaction commits and the Realm is closed.
            notifySuccess()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            notifyError()
        }
    }

    override fun execute(callback: UpdateSubjectInteractor.Callback) {
        this.callback = callback

        interactorExecutor.run(retry = false, task = this)
    }
}
