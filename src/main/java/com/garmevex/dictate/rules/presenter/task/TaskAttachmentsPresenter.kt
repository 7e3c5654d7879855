/*
 * Contract for a task's attachment list screen. The presenter exposes the loaded attachments and
 * the task id, and offers loading, including, updating, deleting and downloading of attachments.
 * The view receives per-position changes and load completion, and has separate error callbacks for
 * general, delete, include and download failures. A download is reported through started,
 * progress, completed and error callbacks, and the contract also offers cancelDownload and pause.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import com.garmevex.dictate.rules.presenter.View
import java.io.File

interface TaskAttachmentsPresenter {
    val taskAttachments: List<TaskAttachment>
    val taskId: Int
    interface TaskAttachmentsView : View {
        fun onTaskAttachmentInsertedOrUpdated(
            position: Int,
            change: TaskAttachmentChange
        )
        /**
         * The cached flag tells the view whether the loaded list came from cached data.
         */
        fun onTaskAttachmentsLoaded(cached: Boolean)
        fun onError(errorMessage: ErrorMessage, retryable: Boolean)
        override fun notifyInvalidToken()
        fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage)
        fun onDownloadTaskAttachmentProgress(progress: Int)
        fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment)
        fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage)
        fun onDownloadTaskAttachmentStarted()
        fun onIncludeTaskAttachmentError(
            errorMessage: ErrorMessage,
            taskAttachment: TaskAttachment
        )
    }

    fun attachView(view: TaskAttachmentsView)
    fun loadData(taskId: Int)
    /**
     * The nullable result allows for an index with no attachment.
     */
    fun getTaskAttachment(index: Int): TaskAttachment?
    fun includeTaskAttachment(taskAttachment: TaskAttachment)
    fun updateTaskAttachment(taskAttachment: TaskAttachment)
    fun deleteTaskAttachment(taskAttachment: TaskAttachment)
    fun canTaskAttachmentBeIncluded(taskAttachment: TaskAttachment): Boolean
    fun download(directory: File, taskId: Int)
    fun cancelDownload()
    fun pause()
}
