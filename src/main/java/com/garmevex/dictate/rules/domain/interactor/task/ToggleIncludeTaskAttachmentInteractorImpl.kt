/*
 * Sends a request that toggles an attachment's include flag and posts the outcome on the main
 * thread. toggleInclude stores the attachment and schedules this object with the runner, whose run
 * reads the saved user's token from Realm and calls toggleIncludeTaskAttachment. On success the
 * same attachment object that was passed in is posted back. A missing token or a 401 leads to
 * notifyInvalidToken; other errors are posted together with the attachment.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.toggleIncludeTaskAttachment
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class ToggleIncludeTaskAttachmentInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleIncludeTaskAttachmentInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
),
    Interactor,
    ToggleIncludeTaskAttachmentInteractor {

    /**
     * Null until toggleInclude sets it; run returns at once on null and posts nothing.
     */
    private var taskAttachment: TaskAttachment? = null

    private fun notifyError(errorMessage: ErrorMessage, taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onToggleIncludeTaskAttachmentError(errorMessage, taskAttachment)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskAttachmentUpdated(taskAttachment: TaskAttachment) {
        mainThread.post { callback?.onTaskAttachmentUpdated(taskAttachment)}
    }

    override fun run() {

        // Copied to a local so the success and error lambdas refer to the attachment read when run
        // started.
        val taskAttachment = taskAttachment ?: return

        val realm = Realm.getDefaultInstance()
        val user = loadValidUser(realm)
        val token = user?.token ?: ""
        // Closed before the network call, because only the token is needed from it.
        realm.close()

        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }

        // If the client manager or its instance is null, no request is made and no callback is
        // posted.
        okHttpClientManager?.instance?.let { client -> toggleIncludeTaskAttachment(client, okHttpClientManager.baseUrl,
            taskAttachment, token,  success = {
                notifyTaskAttachmentUpdated(taskAttachment)

            }, error = {
                if (it.code == 401) {
                    // Stored users are invalidated before the invalid-token notice is posted.
                    invalidateAllUsers()
                    notifyInvalidToken()
                } else {
                    notifyError(it, taskAttachment)
                }
            }) }
    }

    override fun toggleInclude(taskAttachment: TaskAttachment) {
        this.taskAttachment = taskAttachment
        interactorExecutor.run(interactor = this)
    }

    override fun execute(callback: ToggleIncludeTaskAttachmentInteractor.Callback) {
        configCallback(callback)
    }


}
