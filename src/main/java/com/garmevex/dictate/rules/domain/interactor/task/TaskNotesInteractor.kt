/*
 * Contract for loading a task's notes: loadData takes the task id, and Callback gets the notes,
 * invalid-token or error signals, and answers whether a note is uploading.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote

interface TaskNotesInteractor : Interactor<TaskNotesInteractor.Callback>
{
    fun loadData(taskId: Int)
    var callback: TaskNotesInteractor.Callback?

    interface Callback
    {
        fun onTaskNotesLoaded(taskNotes: List<TaskNote>)
        fun isTaskNoteUploading(taskId: Int): Boolean
        fun notifyInvalidToken()
        fun onError(errorMessage: ErrorMessage)
    }
}
