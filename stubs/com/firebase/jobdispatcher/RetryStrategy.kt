// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. How long to wait before running again a job that asked to be rescheduled:
// initialBackoff seconds times the attempt number, at most maximumBackoff seconds.
package com.firebase.jobdispatcher

class RetryStrategy(val initialBackoff: Int, val maximumBackoff: Int) {
    fun delaySeconds(attempt: Int): Int = minOf(maximumBackoff, initialBackoff * maxOf(1, attempt))

    companion object {
        @JvmField
        val DEFAULT_LINEAR = RetryStrategy(30, 3600)
    }
}
