/*
 * Decides, inside one Realm transaction, whether the queue entry for a uuid still needs uploading,
 * then reports the resulting task id after the transaction ends. Callers set uuid, oldTaskId and
 * silent and then call execute, which registers the callback and hands this object to the runner
 * whose run reads those three properties. Entries already uploaded or in transcoding, and uuids
 * with no queue entry, end with no callback. Any exception goes to the logger emitter instead of
 * the callback.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor

/**
 * Marks the queue entry for uuid as uploading and creates a stub task when none exists yet. The
 * task's id is reported to the callback on the main thread.
 */
class CreateTaskInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster
) : InteractorImpl<CreateTaskInteractor.Callback>(interactorExecutor, mainThread),
    Interactor, CreateTaskInteractor {
    /**
     * Backing fields for the properties below; run copies them once at its start, so later changes
     * do not affect a run already underway.
     */
    private var _uuid: String? = null
    /**
     * Never read here except to pass it through unchanged to the callback; -1 until a caller sets
     * it.
     */
    private var _oldTaskId = -1
    private var _silent = false

    override var uuid: String?
        get() = _uuid
        set(value) {
            _uuid = value
        }

    override var oldTaskId: Int
        get() = _oldTaskId
        set(value) {
            _oldTaskId = value
        }

    override var silent: Boolean
        get() = _silent
        set(value) {
            _silent = value
        }

    override fun run() {
        try {
            // A missing uuid throws here; the outer catch logs it and no callback is posted.
            val innerUuid = uuid ?: throw IllegalStateException("innerUuid is null")
            // These copies make the callback posted later carry the values seen when run began.
            val innerOldTaskId = oldTaskId
            val innerSilent = silent
            // Both are written inside the transaction lambda and read after it, which is why they
            // live outside the block.
            var taskId = 0
            var needsToUpload = false
            val r: Realm = Realm.getDefaultInstance()
            val trace: Trace =
                FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            // The finally stops the trace and closes the Realm even when the transaction throws;
            // the exception still reaches the outer catch.
            try {
            r.executeTransaction {
                // With no queue entry the transaction simply ends, needsToUpload stays false and
                // nothing is reported.
                val taskQueue: TaskQueue = getTaskQueue(r, innerUuid) ?: return@executeTransaction
                // Entries that are uploaded, transcoding or in transcoding error are left
                // untouched and produce no callback.
                if (!arrayOf(
                        UploadStatus.UPLOADED.value,
                        UploadStatus.TRANSCODING_ERROR.value,
                        UploadStatus.TRANSCODING.value
                    ).contains(taskQueue.uploadStatus)
                ) {
                    needsToUpload = true
                    val task: Task? = queryTaskOfUuid(r, innerUuid)
                    if (task == null) {
                        // A stub task is created only from NOT_READY. Any other status still
                        // reports, with id 0.
                        if (taskQueue.uploadStatus == UploadStatus.NOT_READY.value) {
                            taskQueue.uploadStatus = UploadStatus.UPLOADING.value
                            // The stub is written in the same transaction and flagged as having
                            // attachments when the queue entry holds at least one.
                            val newTask: Task? = createOrUpdateStubTask(
                                r,
                                taskQueue.priority,
                                innerUuid,
                                taskQueue.userId,
                                taskQueue.subject,
                                UploadStatus.UPLOADING,
                                0.0,
                                taskQueue.note,
                                taskQueue.taskAttachments.size > 0
                            )
                            // The id falls back to 0 when the stub could not be created.
                            taskId = newTask?.id ?: 0
                        }
                    } else {
                        // failed or pending uploads are restarted
                        val statuses: Array<Int> = arrayOf(
                            UploadStatus.UPLOAD_ERROR.value,
                            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                            UploadStatus.UPLOAD_CREATE_ERROR.value,
                            UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                            UploadStatus.MIX_ERROR.value,
                            UploadStatus.UPLOAD_PENDENT.value
                        )
                        // Queue entry and task are checked separately, so only whichever is in a
                        // restartable status moves to UPLOADING; a task already UPLOADING keeps
                        // its status and its id is still reported.
                        if (statuses.contains(taskQueue.uploadStatus)) {
                            taskQueue.uploadStatus = UploadStatus.UPLOADING.value
                        }
                        if (statuses.contains(task.uploadStatus)) {
                            task.uploadStatus = UploadStatus.UPLOADING.value
                        }
                        taskId = task.id
                    }
                }
            }
            } finally {
                trace.stop()
                r.close()
            }
            // Reported only after executeTransaction has committed, so the callback sees the
            // status changes already stored.
            if (needsToUpload) {
                notifyTaskCreated(taskId, innerUuid, innerOldTaskId, innerSilent)
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
    }

    private fun notifyTaskCreated(taskId: Int, uuid: String, oldTaskId: Int, silent: Boolean) {
        mainThread.post { callback?.notifyTaskCreated(taskId, uuid, oldTaskId, silent) }
    }

    /**
     * The callback is registered before the runner is asked to call run, since run posts to
     * whichever callback is set.
     */
    override fun execute(callback: CreateTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(true, this)
    }
}
