package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * Inputs go in through setters, not arguments. They must be set before the interactor runs.
 */
interface UpdateTaskPriorityInteractor: Interactor<UpdateTaskPriorityInteractor.Callback> {

    var taskId: Int
    var uuid: String
    var priority: Int
    var updateOnServer: Boolean

    interface Callback {
        fun onInvalidToken()
        fun onTaskPriorityUpdated(priority: Int)
        // The error callback passes the task id back along with the error message.
        fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, priority: Int)
        fun notifyException(exception: Exception)
    }
}
