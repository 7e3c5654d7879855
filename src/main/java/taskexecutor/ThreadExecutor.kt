package taskexecutor

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadExecutor : InteractorRunner {

    /**
     * Queue holding the tasks waiting for a thread of the [threadPool].
     */
    private val workQueueLazy = lazy(WorkQueueFactory)
    /**
     * Holds at most 128 waiting tasks. Once it is full, the pool grows toward maximumPoolSize,
     * then rejects.
     */
    private val workQueue: LinkedBlockingQueue<Runnable>
            by workQueueLazy

    /** The pool that runs the submitted tasks. */
    private val threadPoolLazy = lazy(ThreadPoolFactory())
    /**
     * Lazy, so the factory runs after construction, when the sizes, threadFactory and
     * rejectionHandler declared below are set.
     */
    private val threadPool: ThreadPoolExecutor
        by threadPoolLazy

    /** This delegates scheduling of serial execution to the [threadPool] executor. */
    private val serialExecutorLazy = lazy(SerialExecutorFactory())
    /**
     * Created on the first serial task. It shares threadPool, its limits and its rejection
     * handling.
     */
    private val serialExecutor: SerialExecutor
            by serialExecutorLazy

    private val threadFactory = NamedThreadFactory()

    /**
     * The number of processors available when this executor is created.
     */
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    /**
     * The number of threads to keep in the pool, even
     * if they are idle, unless [java.util.concurrent.ThreadPoolExecutor.allowCoreThreadTimeOut]
     * is set
     */
    val corePoolSize = maxOf(2, minOf(cpuCount - 1, 4))
    /**
     * The maximum number of threads to allow in the pool.
     */
    val maximumPoolSize = cpuCount * 2 + 1
    /**
     * When the number of threads is greater than the core, this is the maximum time that excess
     * idle threads will wait for new tasks before terminating.
     */
    val keepAliveTime = 30L
    /**
     * The time unit for the [keepAliveTime] to measure the time in
     */
    val keepAliveUnit: TimeUnit = TimeUnit.SECONDS

    /**
     * A task is rejected when 128 are queued and maximumPoolSize threads are busy, or after
     * shutdown. A rejected task runs on the submitting thread unless the pool is shut down.
     */
    private val rejectionHandler: RejectedExecutionHandler = object : RejectedExecutionHandler {

        override fun rejectedExecution(runnable: Runnable?, pool: ThreadPoolExecutor?) {
            // the rejected task runs on the caller's thread; the pool keeps accepting tasks
            if (pool?.isShutdown == false) runnable?.run()
        }
    }


    /**
     * Schedules a [Interactor] for background execution.
     * If the job requires serial execution, it is handed to the [serialExecutor],
     * which passes tasks to the [threadPool] one at a time in order.
     * Otherwise, it is handed to the [threadPool] via [ThreadPoolExecutor.execute].
     */
    override fun run(serial: Boolean, interactor: Interactor) {
        if (serial) {
            // One task at a time, FIFO order.
            serialExecutor.execute(SerialRunnable(interactor))
        } else {
            // Parallel, pool-based execution.
            threadPool.execute(PoolRunnable(interactor))
        }
    }

    private inner class ThreadPoolFactory : () -> ThreadPoolExecutor {

        override fun invoke(): ThreadPoolExecutor {
            // For example, 8 processors give 4 core threads and at most 17. 1 processor gives 2
            // core threads and at most 3.
            val executor = ThreadPoolExecutor(
                corePoolSize, maximumPoolSize, keepAliveTime, keepAliveUnit,
                workQueue, threadFactory, rejectionHandler
            )
            // Core threads also end after 30 idle seconds, so an idle executor holds no threads.
            executor.allowCoreThreadTimeOut(true)

            return executor
        }
    }

    private object WorkQueueFactory : () -> LinkedBlockingQueue<Runnable> {

        override fun invoke(): LinkedBlockingQueue<Runnable> = LinkedBlockingQueue(128)
    }

    private inner class SerialExecutorFactory : () -> SerialExecutor {

        override fun invoke(): SerialExecutor {
            return SerialExecutor(threadPool)
        }
    }

    private class NamedThreadFactory : ThreadFactory {

        private val threadCount = AtomicInteger(1)

        /**
         * The atomic counter starts at 1 and gives threads created concurrently distinct names.
         */
        override fun newThread(r: Runnable): Thread =
            Thread(r, "AsyncTask #" + threadCount.getAndIncrement())
    }

    private class SerialRunnable(private val interactor: Interactor) : Runnable {
        override fun run() { runReportingFailure(interactor) }
    }

    private class PoolRunnable(private val interactor: Interactor) : Runnable {
        override fun run() { runReportingFailure(interactor) }
    }
}

/** A failure is handed to the logger instead of ending the worker thread (and the app). */
private fun runReportingFailure(interactor: Interactor) {
    try {
        interactor.run()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}
