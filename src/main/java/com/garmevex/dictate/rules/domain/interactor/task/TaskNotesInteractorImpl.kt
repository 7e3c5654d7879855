/*
 * Loads the notes of one task on a worker thread and posts the result to the registered callback
 * on the main thread. loadData stores the task id and hands this object to the runner, which calls
 * run. run reads the stored user from Realm and fetches the task's notes over HTTP. On success it
 * merges them with the locally saved drafts for the same user and task, sorted by createdAt. An
 * empty token or a 401 response both end in notifyInvalidToken; a 401 also invalidates all users
 * first.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadAllTaskNoteDrafts
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateAllTaskNotesUploading
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getTasksNotes
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class TaskNotesInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskNotesInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
),
    Interactor,
    TaskNotesInteractor {
    /**
     * Holds -1 until loadData sets it just before scheduling run.
     */
    private var taskId: Int = -1

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskNotesLoaded(taskNotes: List<TaskNote>) {
        mainThread.post {
            callback?.onTaskNotesLoaded(taskNotes)
        }
    }

    override fun loadData(taskId: Int) {
        this.taskId = taskId
        interactorExecutor.run(interactor = this)
    }

    override fun run() {
        // Copied to a local so the request and the draft lookup in the success lambda use the same
        // id, even if loadData reassigns the field.
        val taskId = this.taskId

        val realm = Realm.getDefaultInstance()
        val user = loadValidUser(realm)
        // Without a valid user the token is empty and userId is -1, so run stops at the
        // empty-token check below.
        val token = user?.token ?: ""
        val userId = user?.id ?: -1

        // Closed before the network call; the success lambda opens its own Realm instance for the
        // draft work.
        realm.close()

        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }



        // If the client manager or its instance is null, nothing is sent and no callback is
        // posted.
        okHttpClientManager?.instance?.let { client ->
            getTasksNotes(client, okHttpClientManager.baseUrl,
               token, taskId , success = {

                    val realm = Realm.getDefaultInstance()
                    updateAllTaskNotesUploading(realm, userId,
                        taskId) { noteId -> callback?.isTaskNoteUploading(noteId) ?: false}

                    val draftTaskNotes = realm.copyFromRealm(loadAllTaskNoteDrafts(realm, userId, taskId))
                        .map { taskNoteDraft -> TaskNote(taskNoteDraft) }
                    realm.close()


                    // Local drafts are listed together with the loaded notes, ordered by creation time
                    val taskNotes = draftTaskNotes.toMutableList()
                    taskNotes.addAll(it)



                    notifyTaskNotesLoaded(taskNotes.sortedBy { taskNote -> taskNote.createdAt })


                }, error = {
                if (it.code == 401) {
                    // Stored users are invalidated before the invalid-token notice is posted.
                    invalidateAllUsers()

                    notifyInvalidToken()
                } else {
                    // Any non-401 error is passed to the callback unchanged.
                    notifyError(it)
                }

            })
        }
    }

    override fun execute(callback: TaskNotesInteractor.Callback) {
        // Only registers the callback; loading starts with loadData.
        configCallback(callback)
    }


}
