/*
 * Contract for rejecting one task; both callbacks carry the task id so listeners can tell which
 * request finished.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RejectTaskInteractor: Interactor<RejectTaskInteractor.Callback> {

    var taskId: Int

    interface Callback{
        fun onTaskRejected(taskId: Int)
        fun onTaskRejectError(taskId: Int, errorMessage: ErrorMessage)
    }
}
