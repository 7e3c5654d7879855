/*
 * Presents one Realm-stored task to a detail view. loadTask opens or reuses the default Realm,
 * reads the user's edit-approval setting and the task, and subscribes a change listener.
 * requestTaskDetailIfNeeded, updateTaskStatus and sendBackTask then hand the cached task's id to
 * interactors and forward their callbacks to the view. Every view notification goes through a
 * private helper that drops it when no view is attached or the view is not ready. attachView and
 * loadTask come first, since the other calls return early without a task, and stop ends the Realm
 * subscription.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType

import io.realm.Realm
import io.realm.RealmChangeListener

open class TaskDetailPresenterImpl constructor(private val taskDetailInteractor: TaskDetailInteractor,
                                                val updateTaskInteractor: UpdateTaskInteractor,
                                                private val sendBackTaskInteractor: SendBackTaskInteractor) : TaskDetailPresenter {
    /**
     * Set by attachView; while it is null, every notification is discarded rather than queued.
     */
    var view: TaskDetailPresenter.TaskDetailView? = null

    private var _taskDetail: TaskDetail? = null
    override var taskDetail: TaskDetail?
        get() = _taskDetail
        set(value) {
            _taskDetail = value
        }

    /**
     * Setting task does not move the change listener, so stop removes the listener from whichever
     * task is held at that moment.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    override var task: Task?
        get() = _task
        set(value) {
            _task = value
        }

    /**
     * Filled from task.approved in loadTask and replaced by the flag reported in onTaskApproval;
     * Realm changes to the task do not refresh it.
     */
    override var taskApproved: Boolean
        get() = _taskApproved
        set(value) {
            _taskApproved = value
        }

    private var _task: Task? = null
    /**
     * Stays false until loadTask finds a user with settings; a user without settings leaves the
     * previous value in place.
     */
    private var _editApprovalEnabled = false
    override val editApprovalEnabled: Boolean
        get() = _editApprovalEnabled

    /**
     * A missing task or one no longer valid in Realm is not editable; otherwise the task's status
     * must equal the value of WFA or WFSA.
     */
    override fun isTaskEditable(): Boolean {
        val task = task ?: return false
        if (!task.isValid) return false

        return arrayOf(TaskStatus.WFA, TaskStatus.WFSA)
                .map { it.value }
                .contains(task.status)
    }

    /**
     * Opened when the presenter is built; loadTask replaces it if it has been closed, because
     * Realm rejects queries on a closed instance.
     */
    internal var realm = Realm.getDefaultInstance()

    private var _taskApproved: Boolean = false

    /**
     * This realm listener is responsible to check possible changes of current Task and notify the view about these changes
     */
    internal var listener: RealmChangeListener<Task> = RealmChangeListener<Task> {task ->
        if (_task?.isValid == true) {
            // Checks the cached task rather than the lambda argument, so a change that invalidates
            // the task sends nothing to the view.
            notifyTaskUpdated()
        }
    }

    /**
     * Each helper copies view into a local so the null check and the call use the same reference;
     * an event raised while the view is absent or not ready is lost.
     */
    private fun notifyTaskUpdated() {
        val view = this.view
        if (view != null && view.ready()) {
            view.showTaskUpdated()
        }
    }

    private fun notifyTaskValueUpdated(taskApproved: Boolean) {
        val view = this.view
        if (view != null && view.ready()) {
            view.showTaskValueUpdated(taskApproved)
        }
    }

    /**
     * The detail is stored before the view check, so it is kept even when the view cannot show it
     * yet.
     */
    private fun notifyTaskDetailLoaded(taskDetail: TaskDetail, editable: Boolean) {
        this.taskDetail = taskDetail
        val view = this.view
        if (view != null && view.ready()) {
            view.showTaskDetail(taskDetail, editable)
        }
    }

    private fun notifyError(message: ErrorMessage) {
        val view = this.view
        if (view != null && view.ready()) {
            view.showTaskDetailError(message)
        }
    }

    private fun notifyTaskUpdateError(message: ErrorMessage) {
        val view = this.view
        if (view != null && view.ready()) {
            view.showTaskUpdateError(message)
        }
    }

    private fun notifyInvalidToken() {
        val view = this.view
        if (view != null && view.ready()) {
            view.showInvalidToken()
        }
    }

    private fun updateEditDocument(editApprovalEnabled: Boolean) {
        val view = this.view
        if (view != null && view.ready()) {
            view.updateEditDocument(editApprovalEnabled)
        }
    }

    private fun notifySendBackSuccessful() {
        val view = this.view
        if (view != null && view.ready()) {
            view.showSendBackSuccessful()
        }
    }

    private fun notifySendBackError(message: ErrorMessage, receivedReason: String) {
        val view = this.view
        if (view != null && view.ready()) {
            view.showSendBackError(message, receivedReason)
        }
    }

    override fun attachView(view: TaskDetailPresenter.TaskDetailView) {
        this.view = view
    }

    /**
     * Reopens the default Realm if it was closed, since the queries below need an open instance.
     */
    override fun loadTask(taskId: Int) {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }

        val user = loadValidUser(realm)
        val userSettings = user?.userSettings

        // Settings are applied and pushed to the view only when a valid user with settings exists.
        if (userSettings != null) {
            _editApprovalEnabled = userSettings.editApprovalEnabled
            updateEditDocument(_editApprovalEnabled)
        }

        // The query may return null; then taskApproved becomes false and no listener is attached.
        _task = queryTaskOfId(realm, taskId)
        _taskApproved = task?.approved ?: false

        task?.let {
            // The view is told about the task once right away; later changes reach it through the
            // listener.
            notifyTaskUpdated()
            it.addChangeListener(listener)
        }
    }

    /**
     * Does nothing without a task; editability is computed when the detail arrives, so it reflects
     * the task's status at that moment.
     */
    override fun requestTaskDetailIfNeeded() {
        task?.let {
            taskDetailInteractor.buildRequest(it.id)

            taskDetailInteractor.execute(object : TaskDetailInteractor.Callback {
                override fun onTaskDetailLoaded(taskDetail: TaskDetail) {
                    notifyTaskDetailLoaded(taskDetail, isTaskEditable())
                }

                override fun onError(errorMessage: ErrorMessage) {
                    notifyError(errorMessage)
                }

                override fun onInvalidToken() {
                    notifyInvalidToken()
                }
            })
        }
    }

    override fun updateTaskStatus(approve: Boolean) {
        // Gets tasks from local storage
        val taskToUpdate = task ?: return

        // And we must check if it is valid.
        if (!taskToUpdate.isValid) return

        // Configures the interactor of the action of update status.
        updateTaskInteractor.apply {
            this.taskId = taskToUpdate.id
            this.updateTaskType = UpdateTaskType.APPROVAL.value
            // The server receives 1 to approve and 0 otherwise, with UpdateTaskType.APPROVAL as
            // the update type.
            this.value = if (approve) 1 else 0
        }

        // Executes added previous tasks states to interactor.
        updateTaskInteractor.execute(object : UpdateTaskInteractor.Callback {
            override fun onTaskReset(uuid: String, resetDefaultValue: Int) {
                // unused
            }

            override fun onTaskResetError(errorMessage: ErrorMessage) {
                notifyTaskUpdateError(errorMessage)
            }

            override fun onTaskApproval(taskApproved: Boolean) {
                // Stores the flag the callback reports, not the approve argument.
                _taskApproved = taskApproved
                notifyTaskValueUpdated(taskApproved)
            }

            override fun onTaskApprovalError(errorMessage: ErrorMessage) {
                notifyTaskUpdateError(errorMessage)
            }

            override fun onInvalidToken() {
                notifyInvalidToken()
            }

        })
    }

    /**
     * Returns early without a task, so the interactor's task id is left unchanged.
     */
    override fun sendBackTask(reason: String, wasUpdated: Boolean) {
        val taskToSendBack = this.task ?: return

        with(sendBackTaskInteractor) {
            taskId = taskToSendBack.id
            // When wasUpdated is false, the interactor keeps whatever reason it already holds, for
            // example one set through reason.
            if (wasUpdated) {
                this.reason = reason
            }

        }

        sendBackTaskInteractor.execute(object : SendBackTaskInteractor.Callback {
            override fun onTaskSendBack() {
                notifySendBackSuccessful()
            }

            override fun onSendBackError(errorMessage: ErrorMessage, reason: String) {
                // The reason comes back with the error so the view can offer it again.
                notifySendBackError(errorMessage, reason)
            }

            override fun onInvalidToken() {
                notifyInvalidToken()
            }

        })
    }

    /**
     * The reason lives on the send-back interactor, so reason and sendBackTask share one value.
     */
    override var reason: String
        get() = sendBackTaskInteractor.reason
        set(value) {
            sendBackTaskInteractor.reason = value
        }

    /**
     * Only detaches the listener, and only from a valid task; the Realm stays open and the view
     * stays attached.
     */
    override fun stop() {
        task?.let { task ->
            if (task.isValid) {
                task.removeChangeListener(listener)
            }
        }
    }
}
