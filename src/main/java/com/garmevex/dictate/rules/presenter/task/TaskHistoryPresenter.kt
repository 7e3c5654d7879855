package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.View

import org.threeten.bp.LocalDate

/**
 * Contract for a paged task list. loadData starts the first request, nextPage asks for more until
 * wasEndLoaded is true, and getTask reads by position from tasks. filter has two overloads, one
 * for a search string and one for a date range. dateRange returns the latest range that succeeded.
 * Loads and errors reach TaskHistoryView; priority changes report through onPriorityUpdated, or
 * onUpdatePriorityError with the affected task id.
 */
interface TaskHistoryPresenter {

    /**
     * Attaches a view to this presenter
     *
     * @param view view to be attached
     */
    fun attachView(view: TaskHistoryView)

    /**
     * Request for new page data
     */
    fun nextPage()

    /**
     * Gets the task of a specific position in a Collection
     */
    fun getTask(position: Int): Task?

    /**
     * Gets the tasks currently loaded in this presenter
     */
    val tasks: List<Task>

    /**
     * Updates the current task playing of a given Id
     *
     * @param taskIdPlaying task id to apply the update
     */
    fun updateTaskIdPlaying(taskIdPlaying: Int)

    /**
     * Updates task's priority for a specific task Id
     *
     * @param taskId where to apply the priority
     * @param priority priority to be applied
     */
    fun updateTaskPriority(taskId: Int, priority: Int)

    /**
     * Returns the latest successful date range applied
     */
    val dateRange: ClosedRange<LocalDate>?

    /**
     * Makes this presenter reset
     */
    fun resetData()

    /**
     * Makes this presenter pause all methods
     */
    fun pause()

    /**
     * Starts the presenter's first request data and injection
     */
    fun loadData()

    /**
     * Makes a filtering by a search string
     *
     * @param filter specific string to use in the query
     */
    fun filter(filter: String)

    /**
     * If the end of the tasks collection was reached
     */
    fun wasEndLoaded(): Boolean

    /**
     * Stops the process of updating from realm,
     * and executing presenter's pending tasks
     */
    fun stop()

    /**
     * Filters the collection between a range of dates
     */
    fun filter(range: ClosedRange<LocalDate>?)

    /**
     * Callback handle for this presenter, only to answer to the presenter's instance from its view.
     */
    interface TaskHistoryView: View {

        /**
         * To notify the latest updates or injections in the collection
         */
        fun onTasksLoaded()

        /**
         * Notifies an error during this presenter's definition or actions
         *
         * @param message message to be notified
         * @param cancellable if the error can be repeated
         */
        fun onError(message: ErrorMessage, cancellable: Boolean)

        /**
         * Notifies an updated task
         *
         * @param task task updated in the collection
         */
        fun update(task: Task)

        /**
         * Notifies an error during the updating of a specific priority to a Task
         */
        fun onUpdatePriorityError(whatHappen: ErrorMessage, taskId: Int)

        /**
         * Used to indicate the view, that an invalid token was found by the API.
         */
        override fun notifyInvalidToken()

        /**
         * To notify the priority has been applied and updated
         */
        fun onPriorityUpdated(priority: Int)
    }
}
