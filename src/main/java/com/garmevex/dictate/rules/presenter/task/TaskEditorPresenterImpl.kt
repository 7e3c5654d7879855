/*
 * Edits the fields of one TaskDetail by list position and saves them through TaskEditorInteractor.
 * Positions map to field keys through storedPossibleOrder, the entries of detail.order that have a
 * matching field. Results reach the view only while it is set and ready. taskDetail must be set
 * before the first call to update or getPossibleOrder.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

class TaskEditorPresenterImpl(private val taskEditorInteractor: TaskEditorInteractor) : TaskEditorPresenter {

    private var _taskId: Int = 0
    override var taskId: Int
        get() = _taskId
        set(value) {
            _taskId = value
        }

    private var _taskDetail: TaskDetail? = null
    override var taskDetail: TaskDetail?
        get() = _taskDetail
        set(value) {
            _taskDetail = value
        }

    private var _view: TaskEditorPresenter.TaskEditorView? = null
    override var view: TaskEditorPresenter.TaskEditorView?
        get() = _view
        set(value) {
            _view = value
        }

    /**
     * Turns a position into a field key; an out-of-range position or a null detail changes
     * nothing. With order [a, b, c] and fields {a, c}, position 1 writes to c.
     */
    override fun update(position: Int, text: String) {
        val orderElement = storedPossibleOrder.getOrNull(position) ?: return
        val detail = taskDetail

        detail?.fields?.put(orderElement, text)
    }

    private fun notifyOnSavedChanges() {
        val safeView = _view
        if (safeView != null && safeView.ready()) {
            safeView.onChangesSaved()
        }
    }

    private fun notifyOnError(message: ErrorMessage) {
        val safeView = _view
        if (safeView != null && safeView.ready()) {
            safeView.onError(message)
        }
    }

    /**
     * Passes the current id and detail, which may be null, to the interactor before execute starts
     * the save.
     */
    override fun saveChanges() {
        taskEditorInteractor.update(taskId, taskDetail)
        taskEditorInteractor.execute(object : TaskEditorInteractor.Callback {
            override fun onChangesSaved() {
                notifyOnSavedChanges()
            }

            override fun onError(errorMessage: ErrorMessage) {
                notifyOnError(errorMessage)
            }

        })
    }

    /**
     * Clears the view, id and detail but not storedPossibleOrder, which keeps the keys from its
     * first computation.
     */
    override fun destroy() {
        view = null
        taskId = 0
        taskDetail = null
    }

    // Order entries that have a matching field, computed once on first access
    private val storedPossibleOrder: List<String> by lazy {
        // Computed from taskDetail on first access; if that happens while taskDetail is null, the
        // list stays empty for the presenter's lifetime.
        taskDetail?.let { detail ->
            val keys = detail.fields.keys
            detail.order.filter { keys.contains(it) }
        } ?: emptyList()
    }

    override fun getPossibleOrder() = storedPossibleOrder
}
