/*
 * Defines how a task's detail is loaded: buildRequest(taskId) starts the load, and the Callback
 * receives the TaskDetail, an ErrorMessage, or an invalid-token signal.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskDetailInteractor : Interactor<TaskDetailInteractor.Callback> {

    interface Callback {
        fun onTaskDetailLoaded(taskDetail: TaskDetail)
        fun onError(error : ErrorMessage)
        fun onInvalidToken()
    }

    fun buildRequest(taskId: Int)
}
