/*
 * Applies one change, picked by updateTaskType, to a locally stored recording task and, for
 * approvals, sends the decision to the server. run first calls updateValueIfNeeded, which in a
 * single Realm transaction sets the approval, priority or upload status, or resets the task and
 * its queue entry while writing WhisperLog rows. syncIfNeeded then takes that method's returned
 * id: for RESET and UPLOAD_STATUS it posts onTaskReset, and for APPROVAL it PUTs the action with
 * the stored user's bearer token, refreshes the author's tasks and posts the outcome. Callers set
 * taskId, uuid, updateTaskType and value before execute. Every callback is delivered through
 * mainThread.post.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.updateTasksAndDelete
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.put
import com.garmevex.dictate.rules.domain.request.createTaskRequestBody
import com.garmevex.dictate.rules.domain.request.getAuthorTasks
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import org.threeten.bp.Instant
import java.util.Date

class UpdateTaskInteractorImpl(interactorExecutor: InteractorRunner
                               , mainThread: TaskPoster
                               , okHttpClientManager: OkHttpClientManager) : InteractorImpl<UpdateTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, UpdateTaskInteractor {

    /**
     * Local task id, used to find the recording task, as the fallback key for the queue entry, and
     * as the id in the approval URL.
     */
    private var _taskId: Int = 0
    /**
     * Read by RESET and UPLOAD_STATUS to find the queue entry, then overwritten there: RESET sets
     * it to the found entry's uuid or to "" if none is found, and UPLOAD_STATUS copies the
     * recording task's uuid. That final value is what onTaskReset reports.
     */
    private var _uuid: String = ""
    private var _updateTaskType: Int = 0
    /**
     * Meaning depends on the type: for APPROVAL, 1 approves and any other value, including the
     * default -1, rejects. For PRIORITY it is the new priority and for UPLOAD_STATUS the new
     * upload status. RESET ignores it.
     */
    private var _value: Int = -1

    override var taskId: Int
        get() = _taskId
        set(taskId) { _taskId = taskId }

    override var uuid: String
        get() = _uuid
        set(uuid) { _uuid = uuid }

    override var updateTaskType: Int
        get() = _updateTaskType
        set(updateTaskType) { _updateTaskType = updateTaskType }

    override var value: Int
        get() = _value
        set(value) { _value = value }

    override fun run() {
        // The local write must finish first, because syncIfNeeded needs its returned old server id
        // and the _uuid it may rewrite. The sync still runs if the write failed silently, and then
        // receives -1.
        syncIfNeeded(updateValueIfNeeded())
    }

    private fun notifyInvalidToken(): Boolean {

        // If no callback is registered when the posted block runs, nothing is delivered. The
        // returned Boolean is whatever post reports.
        return mainThread.post {
                callback?.let {
                    it.onInvalidToken()
                }
            }
    }

    /**
     * Called from both the success and error branches of the task refresh, so the caller learns
     * the approval result even when the refresh fails.
     */
    fun notifyTaskApproval(isApproved: Boolean): Boolean {

        return mainThread.post {
                callback?.let {
                    it.onTaskApproval(isApproved)
                }
            }
    }

    private fun notifyTaskApprovalError(errorMessage: ErrorMessage): Boolean {

        return mainThread.post {
                callback?.let {
                    it.onTaskApprovalError(errorMessage)
                }
            }
    }

    private fun syncIfNeeded(oldTaskId: Int) {

        try {
            // Only APPROVAL and PRIORITY take the server path. Every other type, RESET and
            // UPLOAD_STATUS included, goes to onTaskReset in the else branch.
            if (_updateTaskType in arrayOf(UpdateTaskType.APPROVAL.getValue(), UpdateTaskType.PRIORITY.getValue())) {

                // Copied to a local val so the null check holds inside the lambdas below. When it
                // is null, no callback is posted at all.
                val okHttpClientManager = this.okHttpClientManager

                if (okHttpClientManager != null) {

                    // The token is copied into a plain String and the Realm is closed before any
                    // network call, so the request never touches a closed instance.
                    val realm: Realm = Realm.getDefaultInstance()
                    var token = ""
                    val tokeUser: User? = loadValidUser(realm)

                    tokeUser?.let {
                        token = it.token ?: ""
                    }

                    realm.close()

                    // A missing or blank token reports onInvalidToken without sending any request.
                    if (!token.isBlank()) {

                        // Only approvals are sent to the server
                        if (_updateTaskType != UpdateTaskType.APPROVAL.getValue()) {
                            // PRIORITY updates end here. The exception is caught below and only
                            // printed, so no callback follows.
                            throw IllegalStateException("Invalid task update type")
                        }

                        // The body field "action" carries "next" when value is 1 and "reject"
                        // otherwise; with the default -1 a rejection is sent.
                        val requestBody = createTaskRequestBody(
                           "action",
                            value = if (_value == 1) {
                                "next"
                            } else {
                                "reject"
                            }
                        )
                        // Task id 42, for example, gives the tasks endpoint URL followed by "/42".
                        val url =
                            okHttpClientManager.baseUrl.getUrlOf(Endpoint.TASKS) + "/" + taskId

                        okHttpClientManager.getInstance().put (
                            url,
                            requestBody,
                            { _, _ ->

                                if (_updateTaskType == UpdateTaskType.APPROVAL.getValue()) {

                                    // After the PUT succeeds, the author's task list is fetched
                                    // again so local data matches the server.
                                    getAuthorTasks(okHttpClientManager.getInstance(),
                                        okHttpClientManager.baseUrl,
                                        token,
                                        success = { taskList ->

                                            val realmUserHandler: Realm = Realm.getDefaultInstance()
                                            val currentUser: User? =
                                                loadValidUser(realmUserHandler)
                                            val userId = currentUser?.id ?: -1
                                            realmUserHandler.close()

                                            for (task in taskList
                                                .filter { it.status != TaskStatus.NEW.value }) {
                                                // Every fetched task whose status is not NEW is
                                                // marked uploaded and assigned to the current user,
                                                // or to -1 if no valid user is stored.
                                                task.uploadStatus = UploadStatus.UPLOADED.value
                                                task.userId = userId
                                            }

                                            updateTasksAndDelete(taskList, taskId)
                                            notifyTaskApproval(_value == 1)
                                        },
                                        error = {
                                            notifyTaskApproval(_value == 1)
                                        }
                                    )
                                }
                            },
                            error = { errorMessage ->

                                if (errorMessage.code == 401) {

                                    // A 401 invalidates every stored user before the UI is told,
                                    // so later calls find no valid token. Other errors go to
                                    // onTaskApprovalError.
                                    invalidateAllUsers()
                                    notifyInvalidToken()
                                } else {

                                    notifyTaskApprovalError(errorMessage)
                                }
                            },
                            headers = mapOf(
                                "Authorization" to bearer(token)
                            )
                        )
                    } else {

                        notifyInvalidToken()
                    }
                }
            } else { onTaskReset(_uuid, oldTaskId) }
        } catch (e: Exception) {
            // Any exception in this path, including the type check above, is only printed and
            // produces no callback.
            e.printStackTrace()
        }
    }

    /**
     * Reports the possibly rewritten uuid and the former server id, which is -1 if no queue entry
     * was reset.
     */
    private fun onTaskReset(uuid: String, oldTaskId: Int): Boolean {

        return mainThread.post {
            callback?.let {
                it.onTaskReset(uuid, oldTaskId)
            }
        }
    }

    // Returns the server id of the reset task queue entry, or -1 if none was reset
    private fun updateValueIfNeeded(): Int {

        var oldTaskId = -1

        try {
            val realm = Realm.getDefaultInstance()
            // The performance trace is named after the current class and method and covers only
            // the local transaction.
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            try {
            // All changes happen in one transaction. An exception such as "Task not found" rolls
            // it back and is then swallowed by the outer catch.
            realm.executeTransaction { transactionRealm ->

                when (_updateTaskType) {

                    UpdateTaskType.APPROVAL.getValue() -> {

                        queryTaskOfId(transactionRealm, _taskId)?.let {
                            it.approved = _value == 1
                        } ?: run {
                            throw IllegalStateException("Task not found")
                        }
                    }

                    UpdateTaskType.RESET.getValue() -> {

                        var taskQueue: TaskQueue? = null

                        // Looks up the queue entry by uuid first and falls back to the task id
                        // when the uuid is blank or matches nothing.
                        if (!_uuid.isBlank()) {
                            taskQueue = getTaskQueue(transactionRealm, _uuid)
                        }

                        if (taskQueue == null) { taskQueue = getTaskQueue(transactionRealm, _taskId) }

                        val user: User? = loadValidUser(transactionRealm)
                        val userId = user?.id ?: -1

                        // The first log is written only for a valid user. Its oldTaskId is still
                        // -1 here because no entry has been reset yet.
                        if (userId != -1) {

                            transactionRealm.insertOrUpdate(WhisperLog(
                                userId,
                                oldTaskId,
                                _uuid,
                                Date(Instant.now().toEpochMilli()),
                                "[RESET] - Checking TaskQueue\n\n" +
                                        "TaskId: ${_taskId}\n" +
                                        "TaskQueue found: ${taskQueue != null}"
                                )
                            )
                        }

                        taskQueue?.let { task ->

                            val recordingTask = queryTaskOfId(transactionRealm, _taskId)
                            // The recording task is reset to the queue entry's uuid, so both
                            // records stay linked after the reset.
                            recordingTask?.reset(task.uuid)
                            _uuid = task.uuid
                            // The server id, upload status, upload id and parts sent are captured
                            // before task.reset() so the log and the return value keep the former
                            // values.
                            oldTaskId = task.idAtServer
                            val oldUploadStatus = task.uploadStatus
                            val oldUploadId = task.uploadId
                            val oldPartsSent = task.partsSent
                            task.reset()

                            // Unlike the first log, this one is written even when userId is -1.
                            // UploadStatus.values()[index] turns the stored status into its enum
                            // name by ordinal, so an out-of-range status throws and rolls back the
                            // whole reset.
                            transactionRealm.insertOrUpdate(WhisperLog(
                                userId,
                                oldTaskId,
                                _uuid,
                                Date(Instant.now().toEpochMilli()),
                                "[RESET] - Task Queue found, reseting task\n\n" +
                                        "Old TaskId: $oldTaskId\n" +
                                        "Old Key: ${task.fileName}\n" +
                                        "Old Upload Id: $oldUploadId\n" +
                                        "Old Parts Sent: $oldPartsSent\n"+
                                        "Old Upload status: ${UploadStatus.values()[oldUploadStatus]}" +
                                        "New Upload status: ${UploadStatus.values()[task.uploadStatus]}"
                            ))
                        } ?: run { _uuid = "" }
                    }

                    UpdateTaskType.PRIORITY.getValue() -> {

                        queryTaskOfId(transactionRealm, _taskId)?.let {
                            it.priority = _value
                        } ?: run {
                            throw IllegalStateException("Task not found")
                        }
                    }
                    // A missing recording task does not throw here. The queue entry is still
                    // updated, and _uuid keeps the caller's value.
                    UpdateTaskType.UPLOAD_STATUS.getValue() -> {

                        queryTaskOfId(transactionRealm, _taskId)?.let { recordingTask ->

                            recordingTask.uploadStatus = _value
                            uuid = recordingTask.uuid ?: ""
                        }

                        var taskQueue: TaskQueue? = null

                        // Uses the same lookup order as RESET, but with the uuid just taken from
                        // the recording task when it was found.
                        if (!_uuid.isBlank()) { taskQueue = getTaskQueue(transactionRealm, _uuid) }
                        if (taskQueue == null) { taskQueue = getTaskQueue(transactionRealm, _taskId) }
                        taskQueue?.let { task ->
                            task.uploadStatus = _value
                        }
                    }
                }
            }
            } finally {
                // Runs whether or not the transaction threw, so the trace is always stopped and
                // the Realm always closed.
                trace.stop()
                realm.close()
            }
        } catch (e: Exception) {
        }

        return oldTaskId
    }

    override fun execute(callback: UpdateTaskInteractor.Callback) {
        // The callback must be registered before the interactor is queued, because run posts
        // results to it.
        configCallback(callback)
        interactorExecutor.run(interactor = this)
    }
}
