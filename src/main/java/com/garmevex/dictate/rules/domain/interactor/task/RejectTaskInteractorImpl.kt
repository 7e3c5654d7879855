package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import taskexecutor.InteractorRunner
import taskexecutor.Interactor as InteractorTask
import taskexecutor.TaskPoster

class RejectTaskInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RejectTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    InteractorTask, RejectTaskInteractor {

    /**
     * -1 means no task has been set.
     */
    override var taskId: Int = -1

    /**
     * Posts to the main thread. The taskId is passed in rather than read from the field when
     * posting.
     */
    private fun notifyTaskRejectError(taskId: Int, errorMessage: ErrorMessage) {
        mainThread.post2 { callback?.onTaskRejectError(taskId, errorMessage) }
    }

    /**
     * Stores the callback through configCallback, then queues this instance on the interactor
     * executor.
     */
    override fun execute(callback: RejectTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this@RejectTaskInteractorImpl)
    }

    override fun run() {

    }
}
