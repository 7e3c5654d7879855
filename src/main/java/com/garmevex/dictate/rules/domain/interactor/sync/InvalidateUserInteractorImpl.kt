/*
 * Logs the current user out. run reads the stored user's token, sends an authorized logout
 * request, and on the result clears the token locally and, if requested, the security pin. execute
 * stores the callback and hands the interactor to the runner, which calls run. Results reach the
 * callback through posts to mainThread. Exceptions thrown inside run or inside the local clearing
 * step go to LoggerDelegate's emitter instead of the callback.
 */
package com.garmevex.dictate.rules.domain.interactor.sync

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor.Callback
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.get
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class InvalidateUserInteractorImpl(interactorExecutor: InteractorRunner,
                                   mainThread: TaskPoster,
                                   okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, InvalidateUserInteractor {

    /**
     * Read only inside removePin when the token is cleared; false leaves the stored security pin
     * untouched.
     */
    private var _removeSecurityPin = false

    //region Public interface
    override var removeSecurityPin: Boolean
        get() = _removeSecurityPin
        set(remove) { _removeSecurityPin = remove }
    //endregion

    //region Poster implementation
    private fun notifyOnUserInvalidated(): Boolean {
        return mainThread.post {
            callback?.onUserInvalidated()
        }
    }

    private fun notifyUserInvalidateError(errorMessage: ErrorMessage): Boolean {
        return mainThread.post {
            callback?.onUserInvalidateError(errorMessage)
        }
    }
    //endregion

    //region Interactor
    override fun run() {
        try {
            // use closes the realm instance right after the read. A missing user or a null token
            // gives an empty string, and then no request is sent and the caller is told the user
            // is already invalidated.
            val token: String = Realm.getDefaultInstance().use { loadValidUser(it)?.token } ?: ""
            if (token.isEmpty()) {
                notifyOnUserInvalidated()
                return
            }
            // Clears the token, and the security pin when the flag is set, in one transaction,
            // closes the realm, then reports success. Any exception here is only logged, and the
            // callback is then not called.
            fun removePin() {
                try {
                    val realm = Realm.getDefaultInstance()
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    try {
                    realm.executeTransaction {
                        loadValidUser(realm)?.apply {
                            this.token = ""
                            if(_removeSecurityPin) {
                                this.securityPin = null
                            }
                        }
                    }
                    trace.stop()
                    } finally {
                        realm.close()
                    }
                    notifyOnUserInvalidated()
                } catch (exception: Exception) {
                    LoggerDelegate.emitter?.invoke(exception)
                }
            }
            val onSuccess = {
                removePin()
            }
            // A 401 answer goes through removePin like a success, so a token the server rejects is
            // still wiped locally. Any other code is forwarded to the callback as an error.
            val onError: (errorMessage: ErrorMessage) -> Unit = { errorMessage ->
                if (errorMessage.code == 401) {
                    removePin()
                } else {
                    notifyUserInvalidateError(errorMessage)
                }
            }

            okHttpClientManager?.run {
                instance?.run {
                    // Only the first RetryInterceptor on the client, if there is one, has its
                    // retry listener cleared before the request.
                    val retryInterceptor = interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()
                    retryInterceptor?.setRetryListener(null)
                    val successHandler: (Int, okio.BufferedSource) -> Unit = { _, _ -> onSuccess() }
                    val errorHandler: (ErrorMessage) -> Unit = { errorMessage -> onError(errorMessage) }
                    get(okHttp = this,
                            url = getUrlOf(baseUrl, Endpoint.LOGOUT),
                            result = successHandler,
                            error = errorHandler,
                            headers = mapOf("Authorization" to bearer(token)))
                }
            } ?: throw IllegalStateException("okHttpClientManager is null")
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }
    //endregion

    //region InvalidateUserInteractor implementation
    override fun execute(callback: InvalidateUserInteractor.Callback) {
        super.configCallback(callback)
        interactorExecutor.run(false, this)
    }
    //endregion
}
