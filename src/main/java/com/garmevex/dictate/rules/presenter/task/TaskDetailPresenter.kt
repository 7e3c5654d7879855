/*
 * Declares the contract between a task detail screen and its presenter. The view shows loading,
 * the task detail, errors, the invalid-token state and the results of status updates and
 * send-back. The presenter loads a task by id and holds the current task, its detail, the approval
 * flag and the reason text. It also offers updateTaskStatus and sendBackTask.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.presenter.View

interface TaskDetailPresenter {

    interface TaskDetailView: View {
        fun showLoading()
        fun showTaskDetailError(errorMessage: ErrorMessage)
        fun showTaskUpdateError(errorMessage: ErrorMessage)
        fun showSendBackError(errorMessage: ErrorMessage, reason: String)
        fun showInvalidToken()
        fun showSendBackSuccessful()
        fun showTaskDetail(taskDetail: TaskDetail, editDocumentButtonEnabled: Boolean)
        fun showTaskUpdated()
        fun showTaskValueUpdated(approved: Boolean)
        fun updateEditDocument(enabled: Boolean)
    }

    fun loadTask(taskId: Int)
    fun attachView(view: TaskDetailView)
    fun stop()
    fun requestTaskDetailIfNeeded()
    fun isTaskEditable(): Boolean
    var taskDetail: TaskDetail?
    var task: Task?
    val editApprovalEnabled: Boolean
    var taskApproved: Boolean
    var reason: String
    fun updateTaskStatus(value: Boolean)
    fun sendBackTask(reason: String, approved: Boolean)
}
