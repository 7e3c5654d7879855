/*
 * Marks the task queue matching uuid as a draft on a background runner and reports the result on
 * the main thread. Set uuid before execute. run then sets the upload status to DRAFT, rebuilds the
 * stub task and appends a log entry in one transaction timed by a Firebase Performance trace. The
 * Realm is closed in a finally block. Any exception, including an empty uuid, posts
 * taskQueueSaveDraftError instead of success.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import io.realm.Realm
import java.util.Date

class SaveDraftTaskQueueInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster
) : InteractorImpl<SaveDraftTaskQueueInteractor.Callback>(interactorExecutor, mainThread), Interactor,
    SaveDraftTaskQueueInteractor {

    private var _uuid: String = ""

    override fun execute(callback: SaveDraftTaskQueueInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    override fun run() {
        try {
            if (_uuid.isEmpty()) throw IllegalStateException("Uuid cannot be empty")
            // Opened after the uuid check, so an empty uuid never opens a Realm that would need
            // closing.
            val realm = Realm.getDefaultInstance()
            try {

            val perf = FirebasePerformance.getInstance()
            val performance = perf.newTrace(getCurrentClassAndMethodNames())
            performance.start()

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val taskQueue = getTaskQueue(realm, _uuid)
                    // A missing queue is skipped silently, and success is still reported.
                    taskQueue?.apply {
                        taskQueue.uploadStatus = UploadStatus.DRAFT.value
                        createOrUpdateStubTask(realm, 
                            priority,
                            _uuid,
                            userId,
                            subject,
                            UploadStatus.DRAFT,
                            totalDurationMilliseconds(),
                            note,
                            taskAttachments.isNotEmpty()
                        )
                        val log =
                                WhisperLog(userId, idAtServer, uuid, Date(), "User saved task as draft")
                        appendWhisperLog(realm, whisperLog = log)
                    }
                }
            })

            performance.stop()
            } finally {
                // Runs whether or not the transaction throws; performance.stop is skipped when it
                // throws.
                realm.close()
            }
            // Posted only after the Realm is closed and the transaction has not thrown.
            notifyTaskQueueSavedDraft()
        } catch (e: Exception) {
            notifyTaskQueueSaveDraftError()
        }
    }

    private fun notifyTaskQueueSaveDraftError() {
        mainThread.post {
            callback?.taskQueueSaveDraftError()
        }
    }

    private fun notifyTaskQueueSavedDraft() {
        mainThread.post {
            callback?.taskQueueSavedDraft()
        }
    }

    /**
     * Backed by _uuid, which run reads.
     */
    override var uuid: String
        get() = _uuid
        set(value) {
            _uuid = value
        }
}
