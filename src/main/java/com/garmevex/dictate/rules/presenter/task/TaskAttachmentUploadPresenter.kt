/*
 * Contract for uploading task attachments. The view gets start, completion, error and
 * invalid-token notifications. It also supplies input streams for content Uris, which the upload
 * path reads from.
 */
package com.garmevex.dictate.rules.presenter.task

import android.net.Uri
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

interface TaskAttachmentUploadPresenter {
    interface TaskAttachmentUploadView {
        fun onTaskAttachmentUploadStarted(taskAttachment: TaskAttachment)
        fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment)
        fun onError(errorMessage: ErrorMessage)
        @Throws(FileNotFoundException::class)
        fun openInputStream(uri: Uri): InputStream?
        fun notifyInvalidToken()
    }

    fun attachView(view: TaskAttachmentUploadView)
    fun upload(
        directory: File,
        file: Uri,
        fileName: String?,
        taskId: Int,
        include: Boolean
    )

    fun upload(directory: File, taskId: Int)
    /**
     * Returns whether any upload was started from stored pending records.
     */
    fun checkPendingTaskAttachments(directory: File): Boolean
    fun hasLocalPendingTaskAttachmentsToUpload(): Boolean
}
