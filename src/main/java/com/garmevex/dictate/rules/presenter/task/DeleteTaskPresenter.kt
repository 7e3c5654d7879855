/*
 * Contract between a task-deletion screen and its presenter: the view receives either an error or
 * a deletion confirmation.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DeleteTaskPresenter {
    interface DeleteTaskView {
        fun showError(errorMessage: ErrorMessage)
        fun showTaskDeleted()
    }

    fun attachView(view: DeleteTaskView)
    fun deleteTask(fileDir: String, uuid: String)
    fun deleteTask(fileDir: String, taskIds: IntArray)
}
