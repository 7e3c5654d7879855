/*
 * Contract for task updates configured through the mutable properties below. Results are split
 * into reset and approval callbacks, each with its own error callback, plus onInvalidToken.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateTaskInteractor: Interactor<UpdateTaskInteractor.Callback> {
    var updateTaskType: Int
    var value: Int
    var uuid: String
    var taskId: Int

    interface Callback {
        fun onTaskReset(uuid:String, value: Int)
        fun onTaskApproval(approved: Boolean)
        fun onTaskResetError(errorMessage: ErrorMessage)
        fun onTaskApprovalError(errorMessage: ErrorMessage)
        fun onInvalidToken()
    }


}
