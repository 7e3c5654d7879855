// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. Schedules and cancels jobs through its driver.
package com.firebase.jobdispatcher

class FirebaseJobDispatcher(private val driver: GooglePlayDriver) {
    fun newJobBuilder(): Job.Builder = Job.Builder()

    /** Schedules the job (replacing one with the same tag); throws if it cannot. */
    fun mustSchedule(job: Job) {
        driver.schedule(job)
    }

    fun cancelAll() {
        driver.cancelAll()
    }
}
