/*
 * Keeps an in-memory list of one task's attachments, ordered newest createdAt first, and turns
 * results from four interactors into calls on an attached view. loadData records the task id,
 * registers this presenter as the callback and starts a load. A load result either fills an empty
 * list or merges into it by id and re-sorts it. Delete, update and insert each change one position
 * and report that index with a change kind. Every view call goes through notifyView, so nothing is
 * shown until attachView has stored a view that reports ready, and pause empties the list so the
 * next load result counts as a fresh fill.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.helper.TaskAttachmentChange

import java.io.File

class TaskAttachmentsPresenterImpl(private val taskAttachmentsInteractor: TaskAttachmentsInteractor,
                                   private val toggleIncludeTaskAttachmentInteractor: ToggleIncludeTaskAttachmentInteractor,
                                   private val deleteTaskAttachmentInteractor: DeleteTaskAttachmentInteractor,
                                   private val downloadTaskAttachmentInteractor: DownloadTaskAttachmentInteractor):
                                   TaskAttachmentsPresenter,
                                   TaskAttachmentsInteractor.Callback,
                                   ToggleIncludeTaskAttachmentInteractor.Callback,
                                   DeleteTaskAttachmentInteractor.Callback,
                                   DownloadTaskAttachmentInteractor.Callback {

    /**
     * Backing list, exposed read-only through taskAttachments; positions in it are the indices
     * reported to the view, so they must stay in step with the rows the view shows.
     */
    private val _taskAttachments = mutableListOf<TaskAttachment>()
    /**
     * -1 means no task; loadData reports a default error instead of loading when given this value.
     */
    private var _taskId: Int = -1
    private var view: TaskAttachmentsPresenter.TaskAttachmentsView? = null
    
    // Override Interactor callback functions

    override fun onTaskAttachmentsLoaded(taskAttachments: List<TaskAttachment>) {
        // Order always it needs to be by createdAt in descending order.
        val sortedTaskAttachments = taskAttachments.sortedByDescending { it.createdAt }
        // Fresh fill, as after pause: the view is told whether the result itself was empty.
        if (_taskAttachments.isEmpty()) {
            _taskAttachments.addAll(sortedTaskAttachments)
            notifyView { it.onTaskAttachmentsLoaded(_taskAttachments.isEmpty()) }
        } else {
            // Maps each current id to its position so every incoming attachment is matched by one
            // lookup; e.g. ids [7, 5] give {7→0, 5→1}, so an incoming 5 replaces index 1 and an
            // incoming 9 is appended. Attachments missing from the new result stay in the list.
            val oldTaskAttachmentsIndexHashMap = _taskAttachments.withIndex().associate { it.value.id to it.index }
            sortedTaskAttachments.forEach { latestTaskAttachment ->
                val oldTaskAttachmentIndex = oldTaskAttachmentsIndexHashMap[latestTaskAttachment.id]
                if (oldTaskAttachmentIndex == null) {
                    _taskAttachments.add(latestTaskAttachment)
                } else {
                    _taskAttachments[oldTaskAttachmentIndex] = latestTaskAttachment
                }
            }
            // Before notify the view we need to check that the order is descending by createdAt
            if (_taskAttachments.size > 1) {
                _taskAttachments.sortByDescending { it.createdAt }
            }
            // The merge path always reports non-empty, because the list already held items before
            // the merge.
            notifyView { it.onTaskAttachmentsLoaded(false) }
        }
    }

    override fun onInvalidToken() {
        notifyView { it.notifyInvalidToken() }
    }

    override fun onError(errorMessage: ErrorMessage) {
        notifyView { it.onError(errorMessage, _taskAttachments.isEmpty()) }
    }

    override fun onTaskAttachmentDeleted(taskAttachment: TaskAttachment) {
        // Matched by id; an unknown id is ignored with no view call. The index is taken before
        // removal so the view drops the same row.
        val taskAttachmentIndex = _taskAttachments.indexOfFirst { it.id == taskAttachment.id }
        if (taskAttachmentIndex == -1)
            return

        _taskAttachments.removeAt(taskAttachmentIndex)
        notifyView { it.onTaskAttachmentInsertedOrUpdated(taskAttachmentIndex, TaskAttachmentChange.REMOVED) }
    }

    override fun onTaskAttachmentUpdated(taskAttachment: TaskAttachment) {
        val taskAttachmentIndex = _taskAttachments.indexOfFirst { it.id == taskAttachment.id }
        if (taskAttachmentIndex == -1)
            return

        // Replaced in place without re-sorting, so a changed createdAt does not move the item.
        _taskAttachments[taskAttachmentIndex] = taskAttachment
        notifyView { it.onTaskAttachmentInsertedOrUpdated(taskAttachmentIndex, TaskAttachmentChange.UPDATED) }
    }

    override fun onToggleIncludeTaskAttachmentError(errorMessage: ErrorMessage, taskAttachment: TaskAttachment) {
        notifyView { it.onIncludeTaskAttachmentError(errorMessage, taskAttachment) }
    }

    override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) {
        notifyView { it.onDownloadTaskAttachmentCompleted(taskAttachment) }
    }

    override fun onDownloadStarted() {
        notifyView { it.onDownloadTaskAttachmentStarted()  }
    }

    override fun onDownloadProgress(progress: Int) {
        notifyView { it.onDownloadTaskAttachmentProgress(progress) }
    }

    override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage) {
        notifyView { it.onDownloadTaskAttachmentError(errorMessage) }
    }

    override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage) {
        notifyView { it.onDeleteTaskAttachmentError(errorMessage)  }
    }

    override fun attachView(view: TaskAttachmentsPresenter.TaskAttachmentsView) {
        this.view = view
    }

    /**
     * Clearing here sends the next onTaskAttachmentsLoaded down the fresh-fill branch.
     */
    override fun pause() {
        _taskAttachments.clear()
    }

    override fun loadData(taskId: Int) {
        _taskId = taskId
        // Without a task id the interactor is not called; onError reports the error together with
        // whether the list is currently empty.
        if (_taskId == -1)
            onError(ErrorMessage.DEFAULT)
        else {
            // The callback is set before each load so the results come back to this presenter.
            taskAttachmentsInteractor.callback = this
            taskAttachmentsInteractor.loadData(_taskId)
        }
    }

    override fun notifyInvalidToken() {
        notifyView { it.notifyInvalidToken() }
    }

    // Runs the action only when a view is attached and ready
    private fun notifyView(l: (TaskAttachmentsPresenter.TaskAttachmentsView) -> Unit) {
        val view = this.view
        // When there is no view, or it is not ready, the call is dropped, not queued.
        if (view != null && view.ready()) {
            l(view)
        }
    }

    // Override TaskAttachmentsPresenter functions

    override fun getTaskAttachment(taskAttachmentId: Int): TaskAttachment? {
        return _taskAttachments.firstOrNull { it.id == taskAttachmentId }
    }

    override val taskAttachments: List<TaskAttachment> get() = _taskAttachments

    override val taskId: Int get() = _taskId

    override fun canTaskAttachmentBeIncluded(taskAttachment: TaskAttachment): Boolean {
        // Only the pdf format qualifies, ignoring surrounding whitespace and case, so " PDF "
        // passes and "docx" does not.
        return taskAttachment.format.trim().lowercase() == "pdf"
    }

    override fun includeTaskAttachment(taskAttachment: TaskAttachment) {
        toggleIncludeTaskAttachmentInteractor.callback = this
        toggleIncludeTaskAttachmentInteractor.toggleInclude(taskAttachment)
    }

    override fun updateTaskAttachment(taskAttachment: TaskAttachment) {
        // Check if the list is empty (its a new list), then add the first item
        if (_taskAttachments.isEmpty()) {
            // Unknown attachments always go to index 0 without a re-sort, so the list stays in
            // createdAt order only if the new item is the newest.
            _taskAttachments.add(0, taskAttachment)
            notifyView { it.onTaskAttachmentInsertedOrUpdated(0, TaskAttachmentChange.INSERTED) }
            return
        }
        // If the list is not empty, check if the taskAttachment is already in the list
        val taskAttachmentIndex = _taskAttachments.indexOfFirst { it.id == taskAttachment.id }
        if (taskAttachmentIndex == -1) {
            // If the taskAttachment is not in the list, add it to the first position
            _taskAttachments.add(0, taskAttachment)
            notifyView { it.onTaskAttachmentInsertedOrUpdated(0, TaskAttachmentChange.INSERTED) }
        } else {
            // If the taskAttachment is already in the list, only update it
            _taskAttachments[taskAttachmentIndex] = taskAttachment
            notifyView { it.onTaskAttachmentInsertedOrUpdated(taskAttachmentIndex, TaskAttachmentChange.UPDATED) }
        }
    }

    override fun download(directory: File, taskAttachmentId: Int) {
        val taskAttachment = getTaskAttachment(taskAttachmentId) ?: return
        // An unknown id, or an upload status other than the UPLOADED value, ends the call silently
        // with no view call.
        if (taskAttachment.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value) {
            return
        }

        // The attachment and directory are set on the interactor before execute, which receives
        // this presenter as its callback.
        downloadTaskAttachmentInteractor.taskAttachment = taskAttachment
        downloadTaskAttachmentInteractor.directory = directory
        downloadTaskAttachmentInteractor.execute(this)
    }

    override fun deleteTaskAttachment(taskAttachment: TaskAttachment) {
        deleteTaskAttachmentInteractor.callback = this
        deleteTaskAttachmentInteractor.delete(taskAttachment)
    }

    override fun cancelDownload() { downloadTaskAttachmentInteractor.cancel() }

}
