package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

/**
 * Base for interactors. It holds the executor, the main-thread poster, an optional HTTP client
 * manager and the callback.
 */
open class InteractorImpl<T>(
    val interactorExecutor: InteractorRunner,
    val mainThread: TaskPoster,
    val okHttpClientManager: OkHttpClientManager?
) {
    var callback: T? = null

    /**
     * Constructor for interactors that send no HTTP requests. okHttpClientManager stays null.
     */
    constructor(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster
    ): this(
        interactorExecutor = interactorExecutor,
        mainThread = mainThread,
        okHttpClientManager = null
    )

    fun configCallback(callback: T) {
        // T has no upper bound, so null can reach here and is rejected.
        if (callback == null){
            throw IllegalStateException("View parameter can't be null")
        }
        this.callback = callback
    }
}
