/*
 * Deletes a task attachment on the server with the stored user's token and reports the outcome on
 * the main thread. delete both stores the attachment and schedules run, while execute only
 * registers the callback, so execute should be called first for results to reach it. A missing
 * token or a 401 response is reported as an invalid token rather than as an error.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.deleteTaskAttachment
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor

class DeleteTaskAttachmentInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<DeleteTaskAttachmentInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, DeleteTaskAttachmentInteractor {

    private var taskAttachment: TaskAttachment? = null

    override fun delete(taskAttachment: TaskAttachment) {
        this.taskAttachment = taskAttachment
        interactorExecutor.run(false, this)
    }

    override fun run() {
        // Without a stored attachment run does nothing.
        val taskAttachment = taskAttachment ?: return
        val r = Realm.getDefaultInstance()
        val user: User? = loadValidUser(r)
        // A missing user or token leaves this empty, which is reported as an invalid token without
        // any request being made.
        var token = ""
        if (user != null) {
            user.token?.let { token = it }
        }
        // The Realm is closed before the network call; only the token string is used past this
        // point.
        r.close()
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }
        // If the client manager or its instance is null, no request is made and no callback fires.
        okHttpClientManager?.instance?.let {
            // A 401 error clears all users and reports an invalid token; any other error message
            // is passed on unchanged.
            deleteTaskAttachment(
                it, okHttpClientManager.baseUrl,
                taskAttachment, token,
                success = {
                    notifyTaskAttachmentDeleted(taskAttachment)
                },
                error = { message ->
                    if (message.code == 401) {
                        invalidateAllUsers()
                        notifyInvalidToken()
                    } else {
                        notifyError(message)
                    }
                })
        }
    }

    private fun notifyTaskAttachmentDeleted(taskAttachment: TaskAttachment) {
        mainThread.post { callback?.onTaskAttachmentDeleted(taskAttachment) }
    }

    private fun notifyError(message: ErrorMessage) {
        mainThread.post { callback?.onDeleteTaskAttachmentError(message) }
    }

    private fun notifyInvalidToken() {
        mainThread.post { callback?.notifyInvalidToken() }
    }

    /**
     * Only registers the callback; the work itself is started by delete.
     */
    override fun execute(callback: DeleteTaskAttachmentInteractor.Callback) {
        configCallback(callback)
    }
}
