/*
 * Contract for downloading one task attachment: the caller sets taskAttachment and directory, then
 * calls execute. The callback reports the start, progress, completion with the attachment, errors
 * and an invalid token, and cancel is available to the caller.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

import java.io.File

interface DownloadTaskAttachmentInteractor : Interactor<DownloadTaskAttachmentInteractor.Callback> {
    interface Callback {
        fun onDownloadStarted()
        fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment)
        fun onDownloadProgress(progress: Int)
        fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage)
        fun onInvalidToken()
    }

    var taskAttachment: TaskAttachment?

    var directory: File?

    fun cancel()
}
