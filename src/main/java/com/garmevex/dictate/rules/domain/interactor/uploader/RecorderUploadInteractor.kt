package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * Uploads the master file of the task queue [uuid] found in [masterFileDir]. Set the properties,
 * then call execute; results come back through Callback.
 */
interface RecorderUploadInteractor : Interactor<RecorderUploadInteractor.Callback> {

    var uuid: String

    var masterFileDir: String

    /**
     * -1 means no server task is being replaced.
     */
    var oldTaskId: Int

    fun clear()

    interface Callback {
        fun notifyAttempt(uuid: String)
        fun notifyCredentialError(uuid: String, errorMessage: ErrorMessage)
        fun notifyException(e: Exception)
        fun notifyInternetConnection(connected: Boolean)
        fun notifyInvalidToken(uuid: String)
        fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage)
        fun notifyUploadProgress(uuid: String, progress: Int, bytes: Long)
        fun notifyUploadSuccess(uuid: String)
        fun notifyTasksToBackup(taskIds: Array<Int>)
        fun notifyTasksToDelete(taskIds: Array<Int>)
        fun notifyUploadTranscodeFinished(uuid: String)
        fun notifyUploadTaskAttachments(taskId: Int)
    }
}
