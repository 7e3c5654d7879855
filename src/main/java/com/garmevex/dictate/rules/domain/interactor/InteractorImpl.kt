/*
 * Base class that interactors extend to hold a background runner, a main-thread poster, an
 * optional HTTP client manager and a callback of type T. The second constructor leaves the client
 * manager null for interactors that make no requests.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

open class InteractorImpl<T>(
    val interactorExecutor: InteractorRunner,
    val mainThread: TaskPoster,
    val okHttpClientManager: OkHttpClientManager?
) {
    var callback: T? = null

    constructor(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster
    ): this(
        interactorExecutor = interactorExecutor,
        mainThread = mainThread,
        okHttpClientManager = null
    )

    fun configCallback(callback: T) {
        // This rejects null with IllegalStateException. Because T has no bound, a nullable type
        // argument would compile, so the check can only happen at runtime.
        if (callback == null){
            throw IllegalStateException("View parameter can't be null")
        }
        this.callback = callback
    }

    /** The interactors name the runner's arguments retry/task or runnable. */
    fun InteractorRunner.run(retry: Boolean = false, task: Interactor) = run(retry, interactor = task)

    fun InteractorRunner.run(runnable: Interactor) = run(interactor = runnable)
}
