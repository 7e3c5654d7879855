/*
 * Sends the device's push token and app details to the user-settings endpoint for the logged-in
 * user, then stores the settings the server returns. Callers set the four fields, then call
 * execute, which stores the callback and queues this object so the executor calls run. run reads
 * the user's id and token from Realm and posts a request body built from the fields with a bearer
 * header. It maps the response into user, user settings, app version and default settings. Unlike
 * the subject search, the callbacks here are invoked directly rather than posted through
 * mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor.sync

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapAppVersion
import com.garmevex.dictate.rules.domain.mappable.mapDefaultSettings
import com.garmevex.dictate.rules.domain.mappable.mapUser
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class FirebaseTokenInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
): InteractorImpl<FirebaseTokenInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, FirebaseTokenInteractor {
    private var _applicationName: String = ""
    private var _firebaseToken: String = ""
    /**
     * -1 is the data size sent when no caller sets appFileSize.
     */
    private var _appFileSize: Long = -1
    private var _systemVersion: String = ""

    override var appFileSize: Long
        get() = _appFileSize
        set(value) { _appFileSize = value }

    override var applicationName: String
        get() = _applicationName
        set(value) { _applicationName = value }

    override var firebaseToken: String
        get() = _firebaseToken
        set(value) { _firebaseToken = value }

    override var systemVersion: String
        get() = _systemVersion
        set(value) { _systemVersion = value }

    override fun run() {
        var userToken = ""
        var userId = -1
        // Only the id and token are read, so the instance is closed right away, before any network
        // work.
        val realm = Realm.getDefaultInstance()
        loadValidUser(realm)?.run {
            userToken = token
            userId = id
        }
        realm.close()

        // An id of -1 means no valid user was found; a blank token is rejected too, and
        // onTokenUpdatedError gets no message in this case.
        if (userToken.isBlank() || userId == -1) {
            callback?.onTokenUpdatedError()
            return
        }

        // If there is no client manager, nothing is sent and no callback fires.
        okHttpClientManager?.run {
            val deviceStatus = DeviceStatusSingleton.deviceStatus

            val errorHandler: (ErrorMessage) -> Unit = {
                callback?.onTokenUpdatedError(message = it)
            }

            // Only the last RetryInterceptor on the client has its retry listener cleared; any
            // others keep theirs.
            instance.interceptors.filterIsInstance(RetryInterceptor::class.java)
                .lastOrNull()?.setRetryListener(null)

            // onStart is true and rooted is false for every request sent from here.
            createUserSettingsRequestBody(
                onStart = true,
                appName = applicationName,
                appVersionValue = "1.17.3",
                pushToken = firebaseToken,
                deviceStatus = deviceStatus,
                dataSize = appFileSize,
                rooted = false,
                systemVersion = systemVersion
            ).let { requestBody ->
                post(
                    instance, baseUrl.getUrlOf(Endpoint.USER_SETTINGS), requestBody,
                    { response, body ->
                        try {
                            // The body is read once, and the same JSON string is given to each
                            // mapper.
                            val json = body.readUtf8()
                            mapUser(userId, json)
                            val userSettings = mapUserSettings(userId, json)
                            val appVersion = mapAppVersion(json)
                            val settings = mapDefaultSettings(json)

                            // Settings are saved and success is reported only when both
                            // userSettings and appVersion were mapped; otherwise the thrown
                            // exception goes to the error path with code -1.
                            if (userSettings != null && appVersion != null) {
                                updateLoggedUserSettings(userSettings, settings)
                                callback?.onTokenUpdated()
                            } else {
                                throw IllegalStateException("UserSettings or AppVersion is null, aborting UserSettingsRequest")
                            }
                        } catch (e: Exception) {
                            LoggerDelegate.emitter?.invoke(e)
                            // Branch order matters: SocketTimeoutException is an
                            // InterruptedIOException, and both, like UnknownHostException, are
                            // IOExceptions, so the general IOException case must come last; for
                            // example, an UnknownHostException yields NO_INTERNET_CONNECTION.
                            val errorCode = when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                                is UnknownHostException -> NO_INTERNET_CONNECTION
                                is IOException -> IO_EXCEPTION
                                else -> -1
                            }
                            // errorCode fills both of the first two ErrorMessage arguments, and a
                            // null exception message becomes an empty string in the text.
                            errorHandler(
                                ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                            )
                        }},
                    errorHandler,
                    headers = mapOf("Authorization" to bearer(userToken))
                )
            }
        }
    }

    override fun execute(callback: FirebaseTokenInteractor.Callback) {
        // The callback is stored before run is queued so that run's error and success paths can
        // reach it.
        configCallback(callback)
        interactorExecutor.run(interactor = this)
    }
}
