/*
 * Sends a password-recovery request for one email address. recoveryUser only stores the address,
 * and execute stores the callback and queues this object on the runner. run then makes the request
 * on the runner's thread and posts the message or the error to the main thread. recoveryUser must
 * therefore come before execute.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.recoveryPassword
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class RecoveryPasswordInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<RecoveryPasswordInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    RecoveryPasswordInteractor {

    private var email: String = ""

    override fun recoveryUser(email: String) {
        this.email = email
    }

    override fun execute(callback: RecoveryPasswordInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    override fun run() {
        // Without a client manager, run ends quietly and the callback never hears back.
        val manager = okHttpClientManager ?: return
        recoveryPassword(
            manager.getInstance(),
            manager.baseUrl,
            email,
            { message -> mainThread.post { callback?.onSuccess(message) } },
            { error -> mainThread.post { callback?.onError(error) } }
        )
    }
}
