// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. A service whose job runs when the driver starts it: onStartJob gets the job; true means
// the work goes on until jobFinished is called. onStopJob is part of the contract (not called
// here, as nothing stops a running job early).
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class JobService : Service() {
    private val running = mutableSetOf<String>()

    abstract fun onStartJob(job: JobParameters): Boolean

    abstract fun onStopJob(job: JobParameters): Boolean

    fun jobFinished(job: JobParameters, needsReschedule: Boolean) {
        if (!running.remove(job.tag)) return
        GooglePlayDriver.finished(job.tag, needsReschedule)
        if (running.isEmpty()) stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val job = GooglePlayDriver.jobFor(intent?.getStringExtra(GooglePlayDriver.EXTRA_TAG))
        if (job == null || !running.add(job.tag)) {
            if (running.isEmpty()) stopSelf(startId)
            return START_NOT_STICKY
        }
        if (!onStartJob(job)) jobFinished(job, false)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
