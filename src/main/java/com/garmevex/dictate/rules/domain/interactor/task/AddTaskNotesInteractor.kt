/*
 * Declares note sending for a task. A note can be sent as a TaskNote or as plain content, and the
 * callback hears that it is sending, sent, failed, or rejected for its token.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote

interface AddTaskNotesInteractor: Interactor<AddTaskNotesInteractor.Callback> {

    //region Callback
    interface Callback {

        fun onTaskNoteSending(taskNote: TaskNote)

        /**
         * draftId is the id of the local draft that was tracked for this note.
         */
        fun onTaskNoteSent(taskNote: TaskNote?, draftId: Int)

        fun onSendTaskNoteError(errorMessage: ErrorMessage, taskNote: TaskNote)

        fun notifyInvalidToken()
    }
    //endregion

    //region Config callback
    var callback: Callback?
    //endregion

    fun sendTaskNote(taskId: Int, taskNote: TaskNote)

    fun sendTaskNote(taskId: Int, content: String)

    fun isTaskNoteUploading(taskId: Int): Boolean
}
