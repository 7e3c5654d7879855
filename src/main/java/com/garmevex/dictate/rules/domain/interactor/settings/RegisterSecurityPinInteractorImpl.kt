/*
 * Writes securityPin onto the valid stored user inside a Realm transaction on a worker thread,
 * then posts onSecurityPinUpdated on the main thread. Set securityPin before execute, because a
 * null value is written as null.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class RegisterSecurityPinInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<RegisterSecurityPinInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager,
), Interactor, RegisterSecurityPinInteractor {

    override var securityPin: String? = null

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                val user = loadValidUser(it)
                // When no valid user exists nothing is written, yet the update callback is still
                // posted.
                user?.securityPin = securityPin
            }
            // If the transaction throws, the callback is not posted and the exception only goes to
            // the logger.
            realm.close()
            notifySecurityPinUpdated()
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    override fun execute(callback: RegisterSecurityPinInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    private fun notifySecurityPinUpdated() =
        mainThread.post {
            callback?.onSecurityPinUpdated()
        }
}
