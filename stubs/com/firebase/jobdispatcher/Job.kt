// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. A job to run: the JobService class, its tag, when (Trigger), whether it recurs, how it
// is retried, and its constraints (the app sets 2: it needs a network connection). The lifetime is
// kept but a job lives only as long as the process here.
package com.firebase.jobdispatcher

class Job private constructor(
    override val tag: String,
    val service: Class<out JobService>,
    val lifetime: Int,
    val recurring: Boolean,
    val trigger: Trigger,
    val retryStrategy: RetryStrategy,
    val constraints: Int,
) : JobParameters {

    class Builder internal constructor() {
        private var tag: String? = null
        private var service: Class<out JobService>? = null
        private var lifetime = 0
        private var recurring = false
        private var trigger = Trigger.executionWindow(0, 0)
        private var retryStrategy = RetryStrategy.DEFAULT_LINEAR
        private var constraints = 0

        fun setService(service: Class<out JobService>): Builder = apply { this.service = service }
        fun setTag(tag: String): Builder = apply { this.tag = tag }
        fun setLifetime(lifetime: Int): Builder = apply { this.lifetime = lifetime }
        fun setRecurring(recurring: Boolean): Builder = apply { this.recurring = recurring }
        fun setTrigger(trigger: Trigger): Builder = apply { this.trigger = trigger }
        fun setRetryStrategy(strategy: RetryStrategy): Builder = apply { retryStrategy = strategy }
        fun setConstraints(vararg constraints: Int): Builder =
            apply { this.constraints = constraints.fold(0) { acc, c -> acc or c } }

        fun build(): Job = Job(
            checkNotNull(tag) { "a job needs a tag" },
            checkNotNull(service) { "a job needs a service" },
            lifetime, recurring, trigger, retryStrategy, constraints,
        )
    }

    companion object {
        /** The constraint flag for "needs a network connection". */
        const val ON_ANY_NETWORK = 2
    }
}
