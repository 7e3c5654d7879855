package taskexecutor

interface TaskPoster {

    /**
     * Posts the task to the queue and returns a value indicating whether the operation succeeded.
     */
    fun post(runnable: () -> Unit): Boolean
}
