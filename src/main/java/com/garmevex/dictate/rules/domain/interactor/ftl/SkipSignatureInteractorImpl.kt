/*
 * skipSignature stores the user and queues this object on the runner straight away. run then sends
 * the request on the runner's thread, using the user's token and id. Both outcomes are posted
 * through mainThread, and the callback is read only when the post runs, so a callback still null
 * at that moment drops the result.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.skipUserSignature
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

/**
 * Sends the skip-signature request (REPLACE_SIGNATURE with skipSignature:true) for the given user
 * and reports the result to the callback on the main thread.
 */
class SkipSignatureInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<SkipSignatureInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, SkipSignatureInteractor {

    private var user: User? = null

    override fun skipSignature(user: User) {
        this.user = user
        interactorExecutor.run(task = this)
    }

    override fun run() {
        // A missing client manager or user ends run early, and neither callback method is called.
        val okHttpClientManager = okHttpClientManager ?: return
        val user = user ?: return
        skipUserSignature(
            okHttpClientManager.getInstance(),
            okHttpClientManager.baseUrl,
            user.token,
            user.id,
            { mainThread.post { callback?.onSignatureSkipped() } },
            { error: ErrorMessage -> mainThread.post { callback?.onError(error) } },
        )
    }
}
