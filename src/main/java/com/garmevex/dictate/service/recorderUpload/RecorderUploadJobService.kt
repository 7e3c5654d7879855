/*
 * Scheduled job that finds the current user's completed tasks whose upload status still needs
 * work. It sends their uuids to RecorderUploadService as a foreground service start with the
 * action "AddUpload". The Realm query runs synchronously inside onStartJob on its own instance,
 * which is closed before the job returns. The job is marked finished at once with a reschedule
 * request, whether or not anything was found.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Intent

import androidx.core.content.ContextCompat

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser

import io.realm.Realm

class RecorderUploadJobService : JobService() {
    override fun onStartJob(job: JobParameters): Boolean {
        val uuids = findPendingUploadUuids()
        if (!uuids.isNullOrEmpty()) {
            Intent(this, RecorderUploadService::class.java).apply {
                action = "AddUpload"
                putExtra("uuids", uuids.toTypedArray())
                ContextCompat.startForegroundService(applicationContext, this)
            }
        }
        // needsReschedule is true, so the job asks to run again even when no uuids were found.
        jobFinished(job, true)
        return true
    }

    /**
     * Returning false means the job is not retried when the system stops it early.
     */
    override fun onStopJob(job: JobParameters): Boolean {
        return false
    }

    private fun findPendingUploadUuids(): List<String> {
        val realm = Realm.getDefaultInstance()
        val uuids = loadValidUser(realm)?.let { user ->
            // Upload states of completed tasks that still have to be (re)uploaded
            val statuses = arrayOf(
                    UploadStatus.UPLOAD_ERROR.value,
                    UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                    UploadStatus.UPLOAD_CREATE_ERROR.value,
                    UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                    UploadStatus.MIX_ERROR.value,
                    UploadStatus.UPLOAD_PENDENT.value,
                    UploadStatus.NOT_READY.value,
                    UploadStatus.UPLOADING.value,
                    UploadStatus.READY_TO_UPLOAD.value
            )

            val query = realm.where(TaskQueue::class.java)
            // count() here counts every TaskQueue row for all users. An empty table gives null,
            // which becomes an empty list below.
            if (query.count() != 0L) {
                query
                        .equalTo("userId", user.id)
                        .equalTo("completed", true)
                        .findAll()
                        .asSequence()
                        .filter { statuses.contains(it.uploadStatus) }
                        .map { it.uuid }
                        .toList()
            } else {
                null
            }
        } ?: emptyList()
        // The uuids were copied into a plain list before this point, so no managed Realm object is
        // read after the close.
        realm.close()
        return if (uuids.isEmpty()) emptyList() else uuids
    }
}
