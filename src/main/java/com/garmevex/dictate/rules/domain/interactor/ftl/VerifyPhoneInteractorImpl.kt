/*
 * Sends a user's phone-verification requests: asking for a confirmation code, confirming the code,
 * or skipping verification. Each public entry point stores the user, its inputs and a
 * VerifyPhoneInteractorType in fields, then hands this object to the interactor executor. The
 * executor's run() reads those fields back and posts to the same VERIFY_PHONE endpoint with a
 * bearer token. Results go through notify methods that post to the callback on the main thread,
 * and any error with code 401 goes to notifyInvalidToken instead. All entry points write the same
 * fields, so a call made before run() reads them replaces the earlier inputs.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.verifyPhoneRequestBody
import com.garmevex.dictate.rules.domain.request.skipVerifyPhoneRequestBody
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class VerifyPhoneInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<VerifyPhoneInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, VerifyPhoneInteractor {

    /**
     * Chooses which branch run() takes. While it is null, run() finishes its checks and sends
     * nothing.
     */
    private var type: VerifyPhoneInteractorType? = null

    private var user: User? = null

    private var phoneCode: String = ""
    private var phoneNumber: String = ""
    /**
     * Only verifyPhone sets this. skipVerifyPhone leaves the phone fields as an earlier call
     * stored them, but the SKIP branch does not read them.
     */
    private var confirmationCode: String = ""

    private fun notifyConfirmationCodeCreated() {
        mainThread.post {
            callback?.confirmationCodeCreated()
        }
    }

    /**
     * Its signature fits the post error parameter, so it can be passed as
     * this::notifyConfirmationCodeError. For example, code 401 goes to notifyInvalidToken and code
     * 500 reaches confirmationCodeError.
     */
    internal fun notifyConfirmationCodeError(message: ErrorMessage) {
        if (message.code == 401) {
            notifyInvalidToken(message)
            return
        }

        mainThread.post {
            callback?.confirmationCodeError(message)
        }
    }

    private fun notifyInvalidToken(message: ErrorMessage) {
        mainThread.post {
            callback?.notifyInvalidToken(message)
        }
    }

    private fun notifyVerifyPhoneCompleted() {
        mainThread.post {
            callback?.verifyPhoneCompleted()
        }
    }

    /**
     * Same 401 routing as notifyConfirmationCodeError, for failures of the confirm step.
     */
    internal fun notifyVerifyPhoneError(message: ErrorMessage) {
        if (message.code == 401) {
            notifyInvalidToken(message)
            return
        }

        mainThread.post {
            callback?.verifyPhoneError(message)
        }
    }

    /**
     * Same 401 routing, for failures of the skip request.
     */
    internal fun notifyVerifyPhoneSkipError(message: ErrorMessage) {
        if (message.code == 401) {
            notifyInvalidToken(message)
            return
        }

        mainThread.post {
            callback?.verifyPhoneSkipError(message)
        }
    }

    private fun notifyVerifyPhoneSkipped() {
        mainThread.post {
            callback?.verifyPhoneSkipped()
        }
    }

    /**
     * Stores the inputs for run() and queues it. The request body is built with a null
     * confirmation code.
     */
    override fun requestConfirmationCode(user: User, phoneCode: String, phoneNumber: String) {
        this.user = user
        this.phoneCode = phoneCode
        this.phoneNumber = phoneNumber
        type = VerifyPhoneInteractorType.REQUEST_CONFIRMATION_CODE
        interactorExecutor.run(task = this)
    }

    /**
     * Runs on interactorExecutor. Any exception goes to LoggerDelegate.emitter if one is set and
     * is never reported to the callback.
     */
    @Suppress("TooGenericExceptionCaught", "PrintStackTrace")
    override fun run() {
        try {
            // If there is no client manager or client instance, it returns silently and the
            // callback hears nothing.
            val httpClient = okHttpClientManager?.instance ?: return
            // A missing user is reported as an invalid token with a default ErrorMessage.
            val user = user ?: return notifyInvalidToken(ErrorMessage())

            val userId = user.id
            val token = user.token

            when (type) {
                VerifyPhoneInteractorType.REQUEST_CONFIRMATION_CODE -> {
                    val ILoginBaseUrl = okHttpClientManager.baseUrl
                    val phoneCode = this.phoneCode
                    val phoneNumber = this.phoneNumber
                    // getUrlOf gives a format string whose placeholder is filled with userId. The
                    // other two branches build the same URL.
                    val endpoint = String.format(getUrlOf(ILoginBaseUrl, Endpoint.VERIFY_PHONE), userId)
                    // The success handler ignores both of its arguments and only signals the
                    // callback.
                    post(
                        httpClient,
                        endpoint,
                        verifyPhoneRequestBody(phoneCode, phoneNumber, null),
                        { _, _ ->
                            notifyConfirmationCodeCreated()
                        },
                        this::notifyConfirmationCodeError,
                        mapOf("Authorization" to bearer(token))
                    )
                }

                VerifyPhoneInteractorType.VERIFY_PHONE -> {
                    val ILoginBaseUrl = okHttpClientManager.baseUrl
                    val phoneCode = this.phoneCode
                    val phoneNumber = this.phoneNumber
                    val confirmationCode = this.confirmationCode
                    val endpoint = String.format(getUrlOf(ILoginBaseUrl, Endpoint.VERIFY_PHONE), userId)
                    post(
                        httpClient,
                        endpoint,
                        verifyPhoneRequestBody(phoneCode, phoneNumber, confirmationCode),
                        { _, _ ->
                            notifyVerifyPhoneCompleted()
                        },
                        this::notifyVerifyPhoneError,
                        mapOf("Authorization" to bearer(token))
                    )
                }

                VerifyPhoneInteractorType.SKIP -> {
                    val ILoginBaseUrl = okHttpClientManager.baseUrl
                    val endpoint = String.format(getUrlOf(ILoginBaseUrl, Endpoint.VERIFY_PHONE), userId)
                    post(
                        httpClient,
                        endpoint,
                        skipVerifyPhoneRequestBody(),
                        { _, _ ->
                            notifyVerifyPhoneSkipped()
                        },
                        this::notifyVerifyPhoneSkipError,
                        mapOf("Authorization" to bearer(token))
                    )
                }

                else -> {}
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Stores only the user and type. The body comes from skipVerifyPhoneRequestBody with no phone
     * data.
     */
    override fun skipVerifyPhone(user: User) {
        this.user = user
        type = VerifyPhoneInteractorType.SKIP
        interactorExecutor.run(task = this)
    }

    override fun verifyPhone(
        user: User,
        phoneCode: String,
        phoneNumber: String,
        confirmationCode: String
    ) {
        this.user = user
        this.phoneCode = phoneCode
        this.phoneNumber = phoneNumber
        this.confirmationCode = confirmationCode
        type = VerifyPhoneInteractorType.VERIFY_PHONE
        interactorExecutor.run(task = this)
    }

    /**
     * Only registers the callback. No request is sent until an entry point is called.
     */
    override fun execute(callback: VerifyPhoneInteractor.Callback) = configCallback(callback)
}
