// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. Instead of Google Play services, this driver keeps the scheduled jobs of
// the process and runs each at its time on the main looper by starting its JobService with the
// job's tag; the service reports back when the job is done, and a recurring or rescheduled job is
// planned again.
package com.firebase.jobdispatcher

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class GooglePlayDriver(context: Context) {
    private val context: Context = context.applicationContext ?: context

    fun schedule(job: Job) {
        cancel(job.tag)
        val entry = Entry(job, context)
        jobs[job.tag] = entry
        plan(entry, job.trigger.windowStart)
    }

    fun cancelAll() {
        jobs.keys.toList().forEach { cancel(it) }
    }

    private fun cancel(tag: String) {
        jobs.remove(tag)?.let { handler.removeCallbacks(it.run) }
    }

    private class Entry(val job: Job, val context: Context) {
        var attempts = 0
        val run = Runnable { start(this) }
    }

    internal companion object {
        const val EXTRA_TAG = "com.firebase.jobdispatcher.TAG"
        private val jobs = LinkedHashMap<String, Entry>()
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        private fun plan(entry: Entry, seconds: Int) {
            handler.postDelayed(entry.run, seconds * 1000L)
        }

        private fun start(entry: Entry) {
            if (jobs[entry.job.tag] !== entry) return
            if (entry.job.constraints and Job.ON_ANY_NETWORK != 0 && !connected(entry.context)) {
                afterRun(entry, true)
                return
            }
            entry.context.startService(Intent(entry.context, entry.job.service).putExtra(EXTRA_TAG, entry.job.tag))
        }

        @Suppress("DEPRECATION")
        private fun connected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return cm?.activeNetworkInfo?.isConnected == true
        }

        fun jobFor(tag: String?): Job? = tag?.let { jobs[it]?.job }

        /** Called when a run ends; plans the next run or drops the job. */
        fun finished(tag: String, needsReschedule: Boolean) {
            jobs[tag]?.let { afterRun(it, needsReschedule) }
        }

        private fun afterRun(entry: Entry, needsReschedule: Boolean) {
            val job = entry.job
            when {
                job.recurring -> { entry.attempts = 0; plan(entry, job.trigger.windowEnd) }
                needsReschedule -> plan(entry, job.retryStrategy.delaySeconds(++entry.attempts))
                else -> jobs.remove(job.tag)
            }
        }
    }
}
