package taskexecutor

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

internal class SerialExecutor(private val threadPool: ThreadPoolExecutor) : Executor {

    /** Pending tasks, handed to the pool one at a time in order. */
    private val taskQueue = ArrayDeque<Runnable>()
    private var activeTask: Runnable? = null

    /**
     * An empty queue sets activeTask to null, so the next execute starts the chain again.
     */
    fun scheduleNext() {
        synchronized(this) {
            activeTask = taskQueue.poll()
            activeTask?.also(threadPool::execute)
        }
    }

    override fun execute(task: Runnable?) {
        synchronized(this) {
            // The wrapper hands over to the next task when this one finishes. A null task just
            // advances the queue.
            taskQueue.offer(object : Runnable {
                override fun run() {
                    try {
                        task?.run()
                    } finally {
                        // finally keeps the chain moving even when the task throws.
                        scheduleNext()
                    }
                }
            })

            // if a task is already running, the next one is scheduled when it finishes
            if (activeTask == null) {
                scheduleNext()
            }
        }
    }
}
