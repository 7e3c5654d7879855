/*
 * Loads a task's attachment list from the server on the interactor executor. loadData() stores the
 * task id and schedules run(). run() reads the valid user's token through Realm and calls
 * getTaskAttachments with it. Every result is posted to the callback through mainThread. A 401
 * response is handled as an invalid token instead of a general error.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getTaskAttachments
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class TaskAttachmentsInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskAttachmentsInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskAttachmentsInteractor {

    /**
     * Holds -1 until loadData() sets it; run() sends whatever value is stored at that moment.
     */
    private var taskId: Int = -1

    private fun notifyError(error: ErrorMessage) {
        mainThread.post {
            callback?.onError(error)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskAttachmentsLoaded(taskAttachments: List<TaskAttachment>) {
        mainThread.post {
            callback?.onTaskAttachmentsLoaded(taskAttachments)
        }
    }

    override fun execute(callback: TaskAttachmentsInteractor.Callback) {
        configCallback(callback)
    }

    override fun loadData(taskId: Int) {
        this.taskId = taskId

        // The id is stored before scheduling because run() reads it from the field.
        interactorExecutor.run(this)
    }

    override fun run() {
        val realm = Realm.getDefaultInstance()

        val user: User? = loadValidUser(realm)

        var token: String = user?.token ?: ""

        realm.close()

        // An empty token, whether from a missing user or a blank one, ends the run before any
        // request is made.
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }

        when {
            this.okHttpClientManager != null -> this.okHttpClientManager?.let { okHttpClientManager ->
                when {
                    okHttpClientManager.instance != null -> {
                        okHttpClientManager.instance?.let { httpClient ->
                            getTaskAttachments(httpClient, okHttpClientManager.baseUrl, token, taskId, { taskAttachments ->
                                notifyTaskAttachmentsLoaded(taskAttachments)
                            },
                            { errorMessage ->
                                if (errorMessage.code == 401) {
                                    // A 401 response invalidates every stored user, then reports
                                    // an invalid token rather than passing the error message on.
                                    invalidateAllUsers()

                                    notifyInvalidToken()
                                } else {
                                    notifyError(errorMessage)
                                }
                            })
                        }
                    }
                }
            }
        }
    }
}
