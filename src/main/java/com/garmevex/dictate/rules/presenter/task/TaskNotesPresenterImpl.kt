/*
 * Holds one task's notes in _taskNotes. TaskNotesInteractor fills the list, and
 * AddTaskNotesInteractor updates it as notes go through sending, sent or failed. Entries are
 * matched by draft id, so a local draft is replaced in place by each later state of the same note.
 * loadData sets taskId, which later sends and resends pass along. View calls are dropped unless a
 * ready view is attached.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus

class TaskNotesPresenterImpl(
        private val taskNotesInteractor: TaskNotesInteractor,
        private val addTaskNotesInteractor: AddTaskNotesInteractor
) : TaskNotesPresenter, TaskNotesInteractor.Callback, AddTaskNotesInteractor.Callback {

    private var view: TaskNotesPresenter.TaskNotesView? = null
    /**
     * -1 means no task. Loading is skipped, but sends still pass it on.
     */
    private var taskId = -1

    private val _taskNotes = mutableListOf<TaskNote>()

    private fun notifyView(block: (TaskNotesPresenter.TaskNotesView) -> Unit) {
        view?.let {
            if (it.ready()) block(it)
        }
    }

    override fun attachView(view: TaskNotesPresenter.TaskNotesView) {
        this.view = view
    }

    override fun getTaskNotes() = _taskNotes

    override fun isTaskNoteUploading(noteId: Int) = addTaskNotesInteractor.isTaskNoteUploading(noteId)

    override fun loadData(taskId: Int) {
        this.taskId = taskId
        // The id is stored before this check, so even -1 becomes the id that sends use.
        if (taskId == -1) return

        taskNotesInteractor.callback = this
        taskNotesInteractor.loadData(taskId)
    }

    override fun onError(errorMessage: ErrorMessage) {
        notifyView { it.onError(errorMessage, _taskNotes.isEmpty()) }
    }

    override fun notifyInvalidToken() {
        notifyView { it.notifyInvalidToken() }
    }

    override fun onSendTaskNoteError(errorMessage: ErrorMessage, taskNote: TaskNote) {
        // Notes whose draft is null also match each other, because both ids are null. If nothing
        // matches, the list is unchanged but the view is still told.
        val positionToUpdate = _taskNotes.indexOfFirst { it.draft?.id == taskNote.draft?.id }
        if (positionToUpdate >= 0) {
            // Marking the draft ERROR makes it eligible for resendTaskNote.
            taskNote.draft?.status = TaskNoteDraftStatus.ERROR.value
            _taskNotes[positionToUpdate] = taskNote
        }

        notifyView { it.onSendTaskNoteError(errorMessage) }
    }

    override fun onTaskNoteSending(taskNote: TaskNote) {
        val positionToUpdate = _taskNotes.indexOfFirst { it.draft?.id == taskNote.draft?.id }
        // added is true when a new draft is appended and false when an existing entry is replaced,
        // as happens on a resend.
        val added = if (positionToUpdate >= 0) {
            _taskNotes[positionToUpdate] = taskNote
            false
        } else {
            _taskNotes.add(taskNote)
            true
        }

        notifyView { it.onTaskNotesLoaded(added, _taskNotes.isEmpty()) }
    }

    override fun onTaskNoteSent(taskNote: TaskNote?, draftId: Int) {
        // With a null note the list is unchanged, but the view still hears that the note was sent.
        taskNote?.let {
            val positionToUpdate = _taskNotes.indexOfFirst { it.draft?.id == draftId }
            if (positionToUpdate >= 0) {
                _taskNotes[positionToUpdate] = it
            } else {
                _taskNotes.add(it)
            }
        }
        notifyView { it.onTaskNoteSent() }
    }

    override fun onTaskNotesLoaded(taskNotes: List<TaskNote>) {
        // A full load replaces the whole list, including drafts still sending.
        _taskNotes.clear()
        _taskNotes.addAll(taskNotes)
        notifyView { it.onTaskNotesLoaded(added = false, isEmpty = _taskNotes.isEmpty()) }
    }

    override fun pause() {
        // Only the notes are dropped; taskId and view remain.
        _taskNotes.clear()
    }

    override fun resendTaskNote(draftId: Int) {
        val taskNote = _taskNotes.firstOrNull { it.draft?.id == draftId }
        taskNote?.let {
            // Drafts in any other status are ignored without telling the view.
            if (it.draft?.status == TaskNoteDraftStatus.ERROR.value) {
                addTaskNotesInteractor.callback = this
                addTaskNotesInteractor.sendTaskNote(taskId, it)
            }
        }
    }

    override fun sendTaskNote(content: String) {
        // Uses the current taskId, which is -1 if loadData has not run.
        addTaskNotesInteractor.callback = this
        addTaskNotesInteractor.sendTaskNote(taskId, content)
    }
}
