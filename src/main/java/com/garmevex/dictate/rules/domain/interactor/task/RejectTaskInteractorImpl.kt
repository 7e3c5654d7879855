/*
 * Rejects a task on the server in the background and reports the outcome to the main thread.
 * Callers set taskId and then call execute, which stores the callback and schedules run. run reads
 * the user's token from Realm and closes it before any network call, then sends one update
 * request. The success and error callbacks both receive the id that was sent.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.domain.request.updateTask
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class RejectTaskInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RejectTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, RejectTaskInteractor {

    override var taskId: Int = -1

    private fun notifyTaskRejectError(taskId: Int, errorMessage: ErrorMessage) {
        mainThread.post { callback?.onTaskRejectError(taskId, errorMessage) }
    }

    override fun execute(callback: RejectTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this@RejectTaskInteractorImpl)
    }

    /**
     * Rejects the task on the server (the approval action "reject") with the stored user's token.
     */
    override fun run() {
        val realm = Realm.getDefaultInstance()
        // No valid user yields an empty token, which the blank check below treats as a failure.
        val token = loadValidUser(realm)?.token ?: ""
        realm.close()

        val okHttpClientManager = this.okHttpClientManager
        // A missing HTTP client or a blank token fails immediately with code -1 and "No valid
        // user", and no request is sent.
        if (okHttpClientManager == null || token.isBlank()) {
            notifyTaskRejectError(taskId, ErrorMessage(-1, -1, "No valid user"))
            return
        }

        // Captured so the callbacks report the id that was sent, even if taskId changes before the
        // response arrives.
        val rejectedTaskId = taskId
        updateTask(okHttpClientManager.instance, okHttpClientManager.baseUrl, token, rejectedTaskId, 0,
            UpdateTaskType.APPROVAL.value,
            success = { mainThread.post { callback?.onTaskRejected(rejectedTaskId) } },
            error = { notifyTaskRejectError(rejectedTaskId, it) })
    }
}
