/*
 * Shows the current user's task queue from the default Realm to an attached view, and passes
 * reset, reject and priority actions on to domain interactors. resume() reopens and refreshes the
 * Realm, queries the queue for the valid user, tells the view whether tasks exist, and subscribes
 * a change listener. pause() removes that listener and destroy() closes the Realm. Every view
 * update goes through notifyView, and each interactor callback turns a result into view calls.
 * Position-based actions read from the live results, so they find nothing until resume has loaded
 * a queue.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryQueueTasks
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class QueuePresenterImpl(
    val updateTaskInteractor: UpdateTaskInteractor,
    private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor,
    private val rejectTaskInteractor: RejectTaskInteractor,
) : QueuePresenter {

    /**
     * Stays null until attachView is called, and nothing here clears it. While it is null,
     * notifyView drops every notification.
     */
    private var view: QueuePresenter.QueueView? = null
    /**
     * Opened when the presenter is built. currentRealm and resume replace it once it has been
     * closed.
     */
    private var realm: Realm = Realm.getDefaultInstance()

    override val tasks: RealmResults<Task>?
        get() = _tasks

    /**
     * Null until resume finds a valid user. Each later resume replaces it with a fresh query.
     */
    private var _tasks: RealmResults<Task>? = null

    /**
     * Runs the action only when a view is attached and its ready() returns true. Otherwise the
     * update is lost, not queued.
     */
    private fun notifyView(action: (view: QueuePresenter.QueueView) -> Unit) {
        view?.takeIf { it.ready() }?.let { action.invoke(it) }
    }

    /**
     * If any task in the results has become invalid, resume re-queries and moves this same
     * listener onto the new results. Otherwise the view hears that the queue is loaded or empty.
     */
    private var queueTaskRealmChangeListener =
        RealmChangeListener<RealmResults<Task>> { response ->
            // Reload the queue when any cached task has been invalidated
            if (response.any { !it.isValid }) {
                resume()
                return@RealmChangeListener
            }

            if (response.isNotEmpty())
                notifyView { view ->
                    view.onTasksLoaded()
                }
            else notifyView { view ->
                view.onTasksEmpty()
            }
        }

    /**
     * Passes each outcome of a priority update, with its task id, to the matching view method.
     */
    private val updateTaskPriorityInteractorCallback: UpdateTaskPriorityInteractor.Callback =
        object : UpdateTaskPriorityInteractor.Callback {

            override fun notifyException(e: java.lang.Exception) {
                notifyView { view ->
                    view.notifyException(e)
                }
            }

            override fun onTaskPriorityUpdateError(
                errorMessage: ErrorMessage,
                taskId: Int
            ) {
                notifyView { view ->
                    view.onUpdatePriorityError(errorMessage, taskId)
                }
            }

            override fun onInvalidToken() {
                notifyView { view ->
                    view.notifyInvalidToken()
                }
            }

            override fun onTaskPriorityUpdated(taskId: Int) {
                notifyView { view ->
                    view.onPriorityUpdated(taskId)
                }
            }
        }

    private val updateTaskInteractorCallback = object : UpdateTaskInteractor.Callback {

        override fun onInvalidToken() {
            notifyView { view ->
                view.notifyInvalidToken()
            }
        }

        // Only a rejection reaches the view. An approval triggers no view call.
        override fun onTaskApproval(isApproved: Boolean) {
            if (!isApproved)
                notifyView { view ->
                    view.onTaskRejected()
                }
        }

        override fun onTaskApprovalError(errorMessage: ErrorMessage) {
            notifyView { view ->
                view.onError(errorMessage)
            }
        }

        // A blank uuid is reported as "not reset", and the old task id is dropped.
        override fun onTaskReset(uuid: String, oldTaskId: Int) {
            if (uuid.isNotBlank()) notifyView { view ->
                view.onTaskReset(
                    uuid = uuid,
                    oldTaskId = oldTaskId,
                )
            } else notifyView { view ->
                view.onTaskNotReset()
            }
        }

        override fun onTaskResetError(errorMessage: ErrorMessage) {
            notifyView { view ->
                view.onError(errorMessage = errorMessage)
            }
        }
    }

    /**
     * The task id is ignored. The view only gets true on success and false on error.
     */
    private val rejectTaskInteractorCallback = object : RejectTaskInteractor.Callback {
        override fun onTaskRejected(taskId: Int) {
            notifyView { view ->
                view.onTaskDiscarded(true)
            }
        }

        override fun onTaskRejectError(taskId: Int, errorMessage: ErrorMessage) {
            notifyView { view ->
                view.onTaskDiscarded(false)
            }
        }
    }

    // Reopens the default Realm if it has been closed
    private val currentRealm: Realm
        get() {
            if (realm.isClosed) {
                realm = Realm.getDefaultInstance()
            }
            return realm
        }

    override fun attachView(view: QueuePresenter.QueueView) {
        this.view = view
    }

    override fun pause() {
        // The listener is removed only if the results are loaded and valid. Otherwise it stays
        // attached.
        tasks?.takeIf { it.isLoaded }?.takeIf { it.isValid }
            ?.removeChangeListener(queueTaskRealmChangeListener)
    }

    override fun destroy() {
        // A later resume still works, because resume opens a new default instance once this one is
        // closed.
        currentRealm.closeIfNeeded()
    }

    override fun resume() {
        if (realm.isClosed) realm = Realm.getDefaultInstance()
        // Refreshing lets the query below see the latest committed data.
        currentRealm.refresh()
        // With no valid user, nothing changes: the old results keep their listener and the view is
        // not notified.
        loadValidUser(currentRealm)?.let {
            // The listener is detached from the old results before they are replaced, so only the
            // new results call it.
            _tasks?.takeIf { old -> old.isValid }?.removeChangeListener(queueTaskRealmChangeListener)
            _tasks = queryQueueTasks(currentRealm, it.id)

            if (tasks != null && tasks!!.isNotEmpty())
                notifyView { view ->
                    view.onTasksLoaded()
                }
            else {
                notifyView { view ->
                    view.onTasksEmpty()
                }
            }

            // The listener is added after the first notification, so the view learns the starting
            // state straight away.
            tasks?.addChangeListener(queueTaskRealmChangeListener)
        }
    }

    /**
     * When the results are no longer valid this reloads the queue and returns null, so the caller
     * gets no task on this call.
     */
    override fun getTask(position: Int): Task? {
        return if (tasks?.isValid == true) {
            tasks?.getOrNull(position)
        } else {
            resume()
            null
        }
    }

    override fun resetTask(position: Int) {
        // If the results are invalid, getTask reloads the queue and returns null, so no reset is
        // sent on this call.
        val task = getTask(position) ?: return
        this.updateTaskInteractor.also {
            it.taskId = task.id
            // A task with no uuid sends an empty string.
            task.uuid?.let { taskUuid -> it.uuid = taskUuid } ?: kotlin.run { it.uuid = "" }
            it.updateTaskType = UpdateTaskType.RESET.value
            it.value = -1
            it.execute(updateTaskInteractorCallback)
        }
    }

    override fun rejectTask(position: Int) {
        // Unlike resetTask, there is no validity check or reload here. A position out of range
        // does nothing, because getOrNull returns null.
        tasks?.let {
            it.getOrNull(position)?.let { task ->
                rejectTaskInteractor.also { rejectTaskInteractor ->
                    rejectTaskInteractor.taskId = task.id
                }.execute(rejectTaskInteractorCallback)
            }
        }
    }

    override fun updateTaskPriority(position: Int, priority: Int) {
        tasks?.let {
            it.getOrNull(position)?.let { task ->
                updateTaskPriorityInteractor.also { updateTaskPriorityInteractor ->
                    updateTaskPriorityInteractor.updateOnServer = true
                    updateTaskPriorityInteractor.taskId = task.id
                    updateTaskPriorityInteractor.priority = priority
                }.execute(updateTaskPriorityInteractorCallback)
            }
        }
    }
}
