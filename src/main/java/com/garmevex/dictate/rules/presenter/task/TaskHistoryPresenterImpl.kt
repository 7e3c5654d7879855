/*
 * Shows a paged task history for a view, adding each page from TaskHistoryInteractor to _tasks
 * until the reported total is reached. Filtering by search text or by date range starts again from
 * page 0, and the other filter is kept, so the two combine. getTask keeps one Realm-managed copy
 * of the last task it handed out and attaches a change listener that pushes edits to the view;
 * pause removes the listener and closes the Realm. Priority changes go through
 * UpdateTaskPriorityInteractor, and its results reach the view only when a view is attached and
 * ready.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.repository.saveTask
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import org.threeten.bp.LocalDate

class TaskHistoryPresenterImpl(
        private val taskHistoryInteractor: TaskHistoryInteractor,
        private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor
) : TaskHistoryPresenter, TaskHistoryInteractor.Callback {

    /**
     * Changed only by filter(dateRange), and sent with every page request.
     */
    override var dateRange: ClosedRange<LocalDate>? = null
        private set

    private var view: TaskHistoryPresenter.TaskHistoryView? = null

    private val updateTaskPriorityInteractorCallback = object : UpdateTaskPriorityInteractor.Callback {
        override fun notifyException(e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }

        override fun onInvalidToken() {
            notifyView { it.notifyInvalidToken() }
        }

        override fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, taskId: Int) {
            notifyView { it.onUpdatePriorityError(errorMessage, taskId) }
        }

        override fun onTaskPriorityUpdated(taskId: Int) {
            notifyView { it.onPriorityUpdated(taskId) }
        }
    }
    /**
     * Zero-based page sent to the interactor. nextPage increments it and onError steps it back.
     */
    private var page = 0
    private var realm: Realm? = null
    /**
     * Set once the reported total is held. It blocks loadData, nextPage and late results until
     * filter, resetData, stop or pause clears it.
     */
    private var endLoaded = false
    private val _tasks = mutableListOf<Task>()

    private var searchQuery = ""

    init {
        taskHistoryInteractor.callback = this@TaskHistoryPresenterImpl
    }

    /**
     * Calls are dropped when no view is attached or the view is not ready.
     */
    private fun notifyView(block: (TaskHistoryPresenter.TaskHistoryView) -> Unit) {
        view?.let {
            if (it.ready()) block(it)
        }
    }

    override fun attachView(view: TaskHistoryPresenter.TaskHistoryView) {
        this.view = view
    }

    override fun filter(searchQuery: String) {
        this.searchQuery = searchQuery
        page = 0
        _tasks.clear()
        this.endLoaded = false
        loadData()
    }

    override fun getTask(index: Int): Task? {
        val task = _tasks.getOrNull(index) ?: return null
        // For a new task id, the plain list item is returned and a managed copy is stored. A
        // repeat call for the same id returns that managed copy.
        if (managedTask?.id != task.id) {
            // This is true when realm is null or closed, so a fresh default instance is opened.
            if (realm?.isClosed != false) {
                this.realm = Realm.getDefaultInstance()
            }
            // Keep a managed copy of the task to listen for its changes
            realm?.let {
                // Detaching the previous copy's listeners leaves only one task notifying the view.
                managedTask?.removeAllChangeListeners()
                managedTask = saveTask(it, task)
                managedTask?.addChangeListener(taskChangeListener)
            }
            return task
        }

        return managedTask
    }

    private var managedTask: Task? = null

    override val tasks: List<Task>
        get() = _tasks

    override fun loadData() {
        if (endLoaded) return

        taskHistoryInteractor.loadData(page, dateRange, searchQuery)
    }

    override fun nextPage() {
        if (endLoaded) return

        page++
        loadData()
    }

    override fun notifyInvalidToken() {
        notifyView { it.notifyInvalidToken() }
    }

    override fun onError(errorMessage: ErrorMessage) {
        // Undoes the nextPage increment so the next request retries the same page. For example, if
        // page 2 fails, page becomes 1 and nextPage asks for 2 again.
        if (page > 0) page--
        notifyView { it.onError(errorMessage, _tasks.isEmpty()) }
    }

    override fun onTasksLoaded(result: TaskHistoryResult?) {
        if (endLoaded) return

        result?.let {
            // Ids already held are skipped, so a task returned on two pages appears once.
            val tasksIds = _tasks.map { it.id }
            for (task in it.tasks) {
                if (!tasksIds.contains(task.id)) _tasks.add(task)
            }
            // For example, with totalCount 45 and 40 held, a page adding 5 brings the size to 45
            // and ends loading.
            if (it.totalCount <= _tasks.size) {
                endLoaded = true
            }

            notifyView { it.onTasksLoaded() }
        }
    }

    override fun pause() {
        managedTask?.removeAllChangeListeners()
        managedTask = null
        realm?.close()
        this@TaskHistoryPresenterImpl.realm = null
        // Keeps _tasks and page, so the held list survives; only the end flag is reset.
        endLoaded = false
    }

    override fun resetData() {
        // Like filter(), this restarts paging from the first page, but loads nothing.
        page = 0
        _tasks.clear()
        endLoaded = false
    }

    override fun stop() {
        // Leaves page, realm and the managed copy as they are; pause is what releases those.
        view = null
        _tasks.clear()
        endLoaded = false
    }

    override fun updateTaskIdPlaying(taskIdPlaying: Int) {
        this.taskIdPlaying = taskIdPlaying
    }

    override fun updateTaskPriority(index: Int, priority: Int) {
        _tasks.getOrNull(index)?.let {
            // The interactor's fields are set before execute, which reads them for this task and
            // priority.
            updateTaskPriorityInteractor.updateOnServer = true
            updateTaskPriorityInteractor.taskId = it.id
            updateTaskPriorityInteractor.priority = priority
            updateTaskPriorityInteractor.execute(updateTaskPriorityInteractorCallback)
        }
    }

    private var taskIdPlaying = -1

    private val taskChangeListener = RealmObjectChangeListener<Task> { results, changeSet ->
        changeSet ?: return@RealmObjectChangeListener

        if (!changeSet.isDeleted && changeSet.changedFields.isNotEmpty()) {
            view?.let {
                if (it.ready()) it.update(results)
            }
        }
    }

    override fun wasEndLoaded(): Boolean {
        return endLoaded
    }

    /**
     * Same reset as filter(searchQuery), but the search text stays in effect.
     */
    override fun filter(dateRange: ClosedRange<LocalDate>?) {
        this.dateRange = dateRange
        page = 0
        _tasks.clear()
        this.endLoaded = false
        loadData()
    }

}
