/*
 * Moves the logged-in user to a chosen document type in Realm, then posts the user's settings to
 * the server and reports the outcome through callbacks posted to the main thread. Callers fill in
 * the properties, with documentTypeId required, and then call execute, which stores the callback
 * and passes this object to the interactor runner. In run, a Realm transaction resolves the type
 * and captures the user token, group id and document type id. Those values, plus the app and
 * device fields, form the request body. A successful response is mapped and saved as the logged
 * user's settings.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class UpdateUserDocumentTypeInteractorImpl(interactorExecutor: InteractorRunner, mainThread: TaskPoster,
                                           okHttpClientManager: OkHttpClientManager
): InteractorImpl<UpdateUserDocumentTypeInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    UpdateUserDocumentTypeInteractor {

    /**
     * The value -1 means unset, and run throws IllegalStateException while it remains -1.
     */
    private var _documentTypeId = -1
    private var _pushToken: String? = null
    private var _applicationName = ""
    private var _appVersionCode: String = ""
    private var _appFileSize: Long = -1L
    private var _systemVersion: String = ""

    /**
     * Each notifier posts to mainThread and uses a safe call, so the event is dropped when no
     * callback has been configured.
     */
    private fun notifyError(message: ErrorMessage) =
        mainThread.post { callback?.onError(message) }

    private fun notifyInvalidToken() = mainThread.post { callback?.onInvalidToken() }

    private fun notifySyncFinished() = mainThread.post { callback?.onDocumentTypeUpdated() }

    override var appVersionValue: String
        get() = _appVersionCode
        set(value) {
            _appVersionCode = value
        }
    override var applicationName: String
        get() = _applicationName
        set(value) {
            _applicationName = value
        }
    override var pushToken: String?
        get() = _pushToken
        set(value) {
            _pushToken = value
        }
    override var documentTypeId: Int
        get() = _documentTypeId
        set(value) {
            _documentTypeId = value
        }
    override var appFileSize: Long
        get() = _appFileSize
        set(value) {
            _appFileSize = value
        }
    override var systemVersion: String
        get() = _systemVersion
        set(value) {
            _systemVersion = value
        }

    override fun run() {
        // This check sits outside the try below, so the exception reaches the caller of run
        // instead of being turned into onError.
        if (_documentTypeId == -1) throw IllegalStateException("Group ID must not be null")
        // With no client manager, run does nothing and no callback fires.
        okHttpClientManager?.let { manager ->
            try {
                val realm: Realm = Realm.getDefaultInstance()
                // Create the root trace.
                val perf = FirebasePerformance.getInstance()
                val trace = perf.newTrace(getCurrentClassAndMethodNames())
                // Start tracing.
                trace.start()
                // These locals carry results out of the transaction; if no valid user is found
                // they keep "" and -1.
                var userToken = ""
                var groupId = -1
                var documentTypeId = -1
                try {
                // The two "old" checks skip outdated types only for the first two choices; the
                // final fallback takes the first type even if it is old. A user without a group
                // gets a null document type.
                realm.executeTransaction {
                    loadValidUser(realm)?.let { user ->
                        userToken = user.token
                        // Requested type first, then the group's default template, then the first available type
                        user.documentType = user.group?.let { group ->
                            group.documentTypes?.firstOrNull { it.id == _documentTypeId && !it.old }?: group.documentTypes?.firstOrNull { it.id == group.defaultTemplateId && !it.old } ?: group.documentTypes?.firstOrNull()
                        }
                        // Both ids fall back to -1, which is then sent in the request body and in
                        // DefaultSettings.
                        groupId = user.group?.id ?: -1
                        documentTypeId = user.documentType?.id ?: -1
                    }

                }
                } finally {
                // The trace therefore measures only the Realm step, not the network call.
                trace.stop()
                realm.close()
                }
                // An empty token means no valid user was loaded, so the request is skipped and the
                // caller is told the token is invalid.
                if (userToken.isEmpty()) {
                    notifyInvalidToken()
                    return
                }
                val handleError: (ErrorMessage) -> Unit = { error: ErrorMessage ->
                    when (error.code) {
                        // Network failures are reported as a finished sync, so the local change
                        // made above still stands.
                        IO_EXCEPTION, NO_INTERNET_CONNECTION, TIMEOUT -> notifySyncFinished()
                        // A 401 clears every stored user before notifying, so later runs find no
                        // valid user.
                        401 -> {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }

                        else -> {
                            notifyError(error)
                        }
                    }
                }
                post(
                    okHttp = manager.instance,
                    url = getUrlOf(manager.baseUrl, Endpoint.USER_SETTINGS),
                    requestBody = createUpdateUserSettingsRequestBody(
                        null,
                        defaultGroupId = groupId,
                        defaultTemplateId = documentTypeId,
                        appName = _applicationName,
                        appVersionValue = _appVersionCode,
                        pushToken = _pushToken,
                        deviceStatus = DeviceStatusSingleton.deviceStatus,
                        dataSize = _appFileSize,
                        systemVersion = _systemVersion
                    ),
                    result = { _, body ->
                        mapUserSettings(-1, body.readUtf8())?.let { userSettings ->
                            updateLoggedUserSettings(userSettings, DefaultSettings(groupId, documentTypeId))
                        }
                        notifySyncFinished()
                    },
                    headers = mapOf(
                        "Authorization" to bearer(userToken)
                    ),
                    error = handleError
                )
            } catch (e: Exception) {
                // Any exception from the Realm or request setup is logged if an emitter is set,
                // then reported with code -1.
                LoggerDelegate.emitter?.invoke(e)
                notifyError(ErrorMessage(-1, -1, e.message ?: ""))
            }
        }
    }

    /**
     * configCallback must run first so that notifications from run can reach this callback.
     */
    override fun execute(callback: UpdateUserDocumentTypeInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(interactor = this)
    }
}
