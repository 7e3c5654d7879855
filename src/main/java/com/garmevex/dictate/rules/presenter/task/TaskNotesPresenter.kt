/*
 * Defines the contract between a screen and a presenter that loads one task's notes and sends new
 * ones or resends failed ones. Through the view, the presenter reports loads, send results and
 * errors, where isEmpty says whether it holds no notes.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.presenter.View

interface TaskNotesPresenter {

    fun attachView(view: TaskNotesView)

    fun loadData(taskId: Int)

    fun resendTaskNote(draftId: Int)

    fun sendTaskNote(content: String)

    fun pause()

    fun getTaskNotes(): List<TaskNote>

    interface TaskNotesView : View {

        fun onTaskNotesLoaded(added: Boolean, isEmpty: Boolean)

        fun onSendTaskNoteError(errorMessage: ErrorMessage)

        fun onError(errorMessage: ErrorMessage, isEmpty: Boolean)

        fun onTaskNoteSent()

        override fun notifyInvalidToken()

    }
}
