/*
 * Contract for saving task edits: update supplies the task id and changed detail, and Callback
 * reports either a successful save or an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskEditorInteractor : Interactor<TaskEditorInteractor.Callback>
{
    fun update(taskId: Int, taskDetail: TaskDetail?)

    interface Callback
    {
        fun onChangesSaved()
        fun onError(errorMessage: ErrorMessage)
    }
}
