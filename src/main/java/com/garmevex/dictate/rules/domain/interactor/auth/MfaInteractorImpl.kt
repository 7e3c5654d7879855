/*
 * Runs the two MFA calls against the auth endpoint on a background runner and reports each outcome
 * on the main thread. requestCodeEmail and verify only store their arguments, a completion and a
 * MfaInteractorType in fields, then hand this object to the runner. Later, run reads those fields
 * to decide which request to build. Both branches clear the client's retry listener, post an auth
 * body and parse the response with mapRequestUser. A missing user or a parsing exception becomes
 * an ErrorMessage, which is passed to the stored completion as a failure.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.mappable.mapRequestUser
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createAuthRequestBody
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class MfaInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
): InteractorImpl<Unit>(
    interactorExecutor = interactorExecutor,
    mainThread = mainThread,
    okHttpClientManager = okHttpClientManager
), Interactor,
    MfaInteractor {

    /**
     * Request inputs shared between the public entry points and run. Each call to requestCodeEmail
     * or verify overwrites all of them, so run sends whatever the most recent call stored.
     */
    private var email: String = ""
    private var password: String = ""
    private var pushToken: String = ""
    private var mobileVerificationCode: String? = null
    private var versionNumber: String = ""

    /**
     * Selects the branch in run. It stays null until one of the entry points is called, and while
     * it is null run does nothing.
     */
    private var type: MfaInteractorType? = null

    /**
     * Kept separately so a result for one request type never reaches the other's completion. Each
     * is replaced only by the next call of its own method.
     */
    private var requestCodeEmailCompletion: ((Result<Unit>) -> Unit)? = null
    private var verifyCompletion: ((Result<AuthContainer>) -> Unit)? = null

    override fun requestCodeEmail(
        email: String,
        password: String,
        pushToken: String,
        versionNumber: String,
        completion: (Result<Unit>) -> Unit
    ) {
        this.email = email
        this.password = password
        this.pushToken = pushToken
        // Cleared so a code from an earlier verify call is not left behind; the request-code body
        // passes null explicitly anyway.
        this.mobileVerificationCode = null
        this.versionNumber = versionNumber

        requestCodeEmailCompletion = completion
        this.type = MfaInteractorType.REQUEST_CODE

        // Uses the retry=false overload of the runner. The request body is built only when run
        // executes, from the fields above.
        interactorExecutor.run(false, this)
    }

    override fun verify(
        email: String,
        password: String,
        pushToken: String,
        mobileVerificationCode: String,
        versionNumber: String,
        completion: (Result<AuthContainer>) -> Unit
    ) {
        this.email = email
        this.password = password
        this.pushToken = pushToken
        this.mobileVerificationCode = mobileVerificationCode
        this.versionNumber = versionNumber

        verifyCompletion = completion
        this.type = MfaInteractorType.VERIFY

        interactorExecutor.run(false, this)
    }

    override fun execute(callback: Unit) {
        // Stores the Unit callback and reruns whatever type was set last. Before any entry point
        // is called, run finds type null and does nothing.
        configCallback(callback)

        interactorExecutor.run(false, this)
    }

    override fun run() {
        try {
            // Without a client manager neither branch runs and no completion is ever invoked.
            if (okHttpClientManager != null) {
                when (type) {
                    MfaInteractorType.VERIFY -> {
                        val instance = okHttpClientManager.getInstance()

                        // Wraps the completion in a main-thread post so both HTTP errors and
                        // parsing failures reach the caller the same way. Result.failure requires
                        // ErrorMessage to be a Throwable.
                        val errorCallback: (ErrorMessage) -> Unit = { error ->
                            mainThread.post {
                                verifyCompletion?.invoke(Result.failure(error))
                            }
                        }

                        // The MFA request must not be retried automatically
                        instance.interceptors
                            .filterIsInstance<RetryInterceptor>()
                            .firstOrNull()
                            ?.setRetryListener(null)

                        // Verify branch: sends the stored code with tryAnotherWay false.
                        instance.post(
                                url = okHttpClientManager.baseUrl.getUrlOf(Endpoint.AUTH),
                                body = createAuthRequestBody(
                                    email = email,
                                    password = password,
                                    firebaseToken = pushToken,
                                    mobileVerificationCode = mobileVerificationCode,
                                    tryAnotherWay = false
                                ),
                                success = { _, responseBody ->
                                    try {
                                        // A null result, not an exception, means the body held no
                                        // usable user. It goes to the error path with a default
                                        // ErrorMessage.
                                        val user = mapRequestUser(bufferedSource = responseBody)

                                        user?.let {
                                            mainThread.post {
                                                verifyCompletion?.invoke(Result.success(it))
                                            }
                                        } ?: run {
                                            val error = ErrorMessage()
                                            errorCallback(error)
                                        }
                                    } catch (ex: Exception) {
                                        LoggerDelegate.emitter?.invoke(ex)
                                        // 602: time out, 601: unknown host, 600: other I/O failure
                                        val code =
                                            if (ex is SocketTimeoutException || ex is InterruptedIOException)
                                                TIMEOUT
                                            else if (ex is UnknownHostException)
                                                NO_INTERNET_CONNECTION
                                            else if (ex is IOException)
                                                IO_EXCEPTION
                                            else
                                                -1

                                        // The same code fills both numeric fields. When ex.message
                                        // is null, the text ends with an empty message.
                                        val error = ErrorMessage(
                                            code,
                                            code,
                                            "Error code: $code, Message: ${ex.message ?: ""}"
                                        )
                                        errorCallback(error)
                                    }
                                },
                                error = errorCallback
                            )
                    }

                    // Request-code branch. It takes the same steps as verify, but it sends no
                    // code, sets tryAnotherWay true, and only checks that a user could be mapped
                    // before reporting Unit success.
                    MfaInteractorType.REQUEST_CODE -> {
                        val instance = okHttpClientManager.getInstance()

                        val errorCallback: (ErrorMessage) -> Unit = { error ->
                            mainThread.post {
                                requestCodeEmailCompletion?.invoke(Result.failure(error))
                            }
                        }

                        // The MFA request must not be retried automatically
                        instance.interceptors
                            .filterIsInstance<RetryInterceptor>()
                            .firstOrNull()
                            ?.setRetryListener(null)

                        instance.post(
                                url = okHttpClientManager.baseUrl.getUrlOf(Endpoint.AUTH),
                                body = createAuthRequestBody(
                                    email = email,
                                    password = password,
                                    firebaseToken = pushToken,
                                    mobileVerificationCode = null,
                                    tryAnotherWay = true
                                ),
                                success = { _, responseBody ->
                                    try {
                                        // The mapped value is discarded; only whether it is null
                                        // decides between success and failure.
                                        mapRequestUser(bufferedSource = responseBody)?.let {
                                            mainThread.post {
                                                requestCodeEmailCompletion?.invoke(Result.success(Unit))
                                            }
                                        } ?: run {
                                            val error = ErrorMessage()
                                            errorCallback(error)
                                        }
                                    } catch (ex: Exception) {
                                        LoggerDelegate.emitter?.invoke(ex)
                                        // 602: time out, 601: unknown host, 600: other I/O failure
                                        val code =
                                            if (ex is SocketTimeoutException || ex is InterruptedIOException)
                                                TIMEOUT
                                            else if (ex is UnknownHostException)
                                                NO_INTERNET_CONNECTION
                                            else if (ex is IOException)
                                                IO_EXCEPTION
                                            else
                                                -1

                                        val error = ErrorMessage(
                                            code,
                                            code,
                                            "Error code: $code, Message: ${ex.message ?: ""}"
                                        )
                                        errorCallback(error)
                                    }
                                },
                                error = errorCallback
                            )
                    }

                    null -> {}
                }
            }
        } catch (ex: Exception) {
            // Exceptions thrown outside the HTTP callbacks, such as while getting the client or
            // building the request, are only logged. The stored completion is not called.
            LoggerDelegate.emitter?.invoke(ex)
        }
    }
}
