package app.callback

/**
 * The host's task list side: refreshing and the upload progress of the rows.
 */
interface TasksInterface {
    /** Registers a listener that receives the upload progress. */
    val progressListener: ((Double) -> Unit) -> Unit
    fun refresh()
    fun refreshTasks()
}
