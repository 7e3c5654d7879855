package com.garmevex.dictate.rules.domain.request.helper

/**
 * Told by [RetryInterceptor] when it waits for the network and when it tries a call again.
 */
interface RetryListener {

    fun waitingNetwork()

    fun notifyRetry(count: Int)
}
