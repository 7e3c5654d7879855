// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. What a JobService is handed when its job runs.
package com.firebase.jobdispatcher

interface JobParameters {
    val tag: String
}
