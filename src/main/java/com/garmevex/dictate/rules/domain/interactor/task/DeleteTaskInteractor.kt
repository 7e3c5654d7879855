/*
 * Declares task deletion: tasks are queued by id array or by uuid, fileDir is a settable path
 * string, and the callback reports completion or an error message.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DeleteTaskInteractor : Interactor<DeleteTaskInteractor.Callback> {
    fun appendTasksToDelete(taskIds: IntArray)
    fun appendTaskToDelete(uuid: String)
    var fileDir: String

    interface Callback {
        fun notifyTaskDeleted()
        fun notifyTaskDeleteError(errorMessage: ErrorMessage);
    }
}
