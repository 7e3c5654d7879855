/*
 * Sends task notes one at a time. Each sendTaskNote call queues a (taskId, note) pair and asks the
 * runner to call run, which takes the oldest pair. run turns the note into a draft marked
 * uploading, stores it when a valid user exists, reports it as sending, and posts it with
 * addTaskComment. Success deletes the draft and updates the task's hasNotes flag, while a 401
 * invalidates every stored user. All callback notices are posted through mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor.Callback
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import com.garmevex.dictate.rules.domain.model.TaskNoteUser
import com.garmevex.dictate.rules.domain.repository.deleteTaskNoteDraft
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.addTaskComment
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue

class AddTaskNotesInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster,
        okHttpClientManager: OkHttpClientManager)
    :  InteractorImpl<Callback>(interactorExecutor, mainThread, okHttpClientManager),
                                Interactor, AddTaskNotesInteractor {

    //region Poster implementation
    private fun notifyError(message: ErrorMessage, taskNote: TaskNote) {
        mainThread.post {
            callback?.onSendTaskNoteError(message, taskNote)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }
    private fun notifyTaskNoteSending(taskNote: TaskNote) {
        mainThread.post {
            callback?.onTaskNoteSending(taskNote)
        }
    }
    private fun notifyTaskNoteSent(taskNote: TaskNote?, draftId: Int) {
        mainThread.post {
            callback?.onTaskNoteSent(taskNote, draftId)
        }
    }
    //endregion

    //region Private members
    /**
     * One (taskId, note) pair per sendTaskNote call; each run takes the oldest one.
     */
    private val pendingNotes = ConcurrentLinkedQueue<Pair<Int, TaskNote>>()
    /**
     * Holds the ids of drafts created inside run, from creation until the request succeeds or
     * fails. isTaskNoteUploading checks membership in this list.
     */
    private val taskNotesUploading = mutableListOf<Int>()
    //endregion

    //region Public interface
    override fun isTaskNoteUploading(taskId: Int): Boolean {
        return taskNotesUploading.contains(taskId)
    }
    //endregion

    //region Interactor
    override fun run() {
        // Does nothing until sendTaskNote has queued a note.
        val (taskId, taskNote) = pendingNotes.poll() ?: return
        taskNote.run {
            var realm = Realm.getDefaultInstance()
            val user = loadValidUser(realm)
            val token = user?.token ?: ""
            var userId = user?.id ?: -1
            // A note without a user gets one built from the stored user's id, but only when a
            // valid user exists.
            if (this.user == null && userId != -1) {
                this.user = TaskNoteUser(userId, "")
            }
            // A note that already carries a draft keeps it. Otherwise a new draft starts with id
            // -1 and the note's content.
            val draft = this.draft ?: TaskNoteDraft(
                id = -1,
                userId = userId,
                taskId = taskId,
                content = content
            )
            draft.status = TaskNoteDraftStatus.UPLOADING.value
            // Only new drafts reach this branch. Their id becomes the draft's hashCode and is
            // tracked as uploading, while a reused draft keeps its id and is not added to the
            // list.
            if (draft.id == -1) {
                draft.id = draft.hashCode()
                taskNotesUploading.add(draft.id)
            }
            this.draft = draft

            // userId -1 means no valid user was found, and then the draft is not written to the
            // database.
            if(userId != -1) {
                realm.executeTransaction {
                    realm.copyToRealmOrUpdate(draft)
                }
            }
            realm.close()
            notifyTaskNoteSending(this)

            // The sending notice has already gone out; an empty token ends the run with an
            // invalid-token notice and no request.
            if (token.isEmpty()) {
                notifyInvalidToken()
                return
            }
            // hasNotes follows the returned note: non-empty content gives true, while a null note
            // or empty content gives false. The draft is deleted in the same transaction.
            fun addNotesSuccess(_taskNote: TaskNote?) {
                taskNotesUploading.remove(draft.id)
                val realm = Realm.getDefaultInstance()
                realm.executeTransaction {
                    queryTaskOfId(realm, taskId)?.apply {
                        hasNotes = _taskNote?.content?.isNotEmpty() ?: false
                    }
                    deleteTaskNoteDraft(realm, draft.id)
                }
                realm.close()
                notifyTaskNoteSent(_taskNote, draft.id)
            }

            fun addNotesError(errorMessage: ErrorMessage) {
                taskNotesUploading.remove(draft.id)
                // Neither branch deletes the draft. A 401 clears all stored users and reports an
                // invalid token instead of an error.
                if (errorMessage.code == 401) {
                    invalidateAllUsers()
                    notifyInvalidToken()
                } else {
                    notifyError(errorMessage, this)
                }
            }
            okHttpClientManager?.run {
                instance?.run {
                    addTaskComment(this, baseUrl, token, taskId, content, createdAt, ::addNotesSuccess, ::addNotesError)
                }
            }
        }

    }
    //endregion

    //region AddTaskNotesInteractor
    override fun execute(callback: Callback) {
        // No work starts here; run is scheduled only by the sendTaskNote overloads.
        super.configCallback(callback)
    }

    override fun sendTaskNote(taskId: Int, taskNote: TaskNote) {
        // Each call queues its own pair, so a later call cannot replace one that run has not read.
        pendingNotes.add(taskId to taskNote)
        interactorExecutor.run(false, this)
    }

    override fun sendTaskNote(taskId: Int, content: String) {
        pendingNotes.add(taskId to TaskNote(id = -1, content = content, createdAt = Date()))
        interactorExecutor.run(false, this)
    }

    //endregion
}
