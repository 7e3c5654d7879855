/*
 * Defines the contract for uploading one queued attachment. The caller sets callback and then
 * calls upload with a TaskAttachmentQueue, and progress, success, errors and token problems come
 * back through Callback.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import android.net.Uri
import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.FileNotFoundException
import java.io.InputStream

interface TaskAttachmentUploadInteractor
    : Interactor<TaskAttachmentUploadInteractor.Callback> {

    interface Callback  {
        /**
         * Reading the source Uri is delegated to the callback's implementer, which may return null
         * or throw FileNotFoundException.
         */
        @Throws(FileNotFoundException::class)
        fun openInputStream(uri: Uri): InputStream?
        fun notifyInvalidToken()
        fun onTaskAttachmentUploadStarted(taskAttachment: TaskAttachment)
        fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment)
        fun onError(errorMessage: ErrorMessage)
    }

    var callback: Callback?
    fun upload(taskAttachmentQueue: TaskAttachmentQueue)
}
