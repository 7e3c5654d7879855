/*
 * Contract between a task editor screen and its presenter: the presenter holds the view, edits
 * taskDetail fields by position and reports the result of a save through onChangesSaved or
 * onError.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.presenter.View

interface TaskEditorPresenter {

    var view: TaskEditorView?

    var taskId: Int

    var taskDetail: TaskDetail?

    fun update(position: Int, value: String)

    fun saveChanges()

    fun destroy()

    fun getPossibleOrder(): List<String>

    interface TaskEditorView : View {
        fun onChangesSaved()
        fun onError(message: ErrorMessage)
    }
}
