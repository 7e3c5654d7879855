/*
 * Changes a user's password on the server. resetPassword stores the three passwords and the user,
 * then queues this object on the runner itself, so no separate execute call is needed. run sends
 * the request with the user's token and id. Outcomes are posted to the main thread and reach
 * whatever callback is set when the post runs; a null callback drops them.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.resetUserPassword
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class ResetPasswordInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ResetPasswordInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    ResetPasswordInteractor {

    private var currentPassword: String = ""
    private var newPassword: String = ""
    private var verifyPassword: String = ""
    private var user: User? = null

    override fun resetPassword(currentPassword: String, newPassword: String, verifyPassword: String, user: User) {
        this.currentPassword = currentPassword
        this.newPassword = newPassword
        this.verifyPassword = verifyPassword
        this.user = user
        interactorExecutor.run(task = this)
    }

    override fun run() {
        val manager = okHttpClientManager ?: return
        // With no client manager or no user, run returns and no callback fires.
        val user = user ?: return
        resetUserPassword(
            manager.getInstance(),
            manager.baseUrl,
            user.token,
            user.id,
            currentPassword,
            newPassword,
            verifyPassword,
            { mainThread.post { callback?.onResetPasswordComplete() } },
            { error: ErrorMessage ->
                mainThread.post {
                    // A 401 reply reaches notifyInvalidToken, while any other code, such as 400,
                    // reaches onError with the error.
                    if (error.code == 401) callback?.notifyInvalidToken() else callback?.onError(error)
                }
            }
        )
    }
}
