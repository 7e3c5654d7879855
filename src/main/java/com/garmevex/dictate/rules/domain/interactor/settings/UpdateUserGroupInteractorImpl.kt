/*
 * Changes the logged-in user's group and pushes that change to the server. Callers fill the
 * properties, then call execute, which stores the callback and hands the object to the runner. run
 * writes the new group and a chosen default document type to the local Realm user in one
 * transaction, then posts the new settings with the user's token. On success it saves the returned
 * settings, then fetches and stores the group's document types. Outcomes reach the callback only
 * through the three notify methods, each posted to the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryGroup
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.getDocumentTypes
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import okio.BufferedSource
import io.realm.Realm

class UpdateUserGroupInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserGroupInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, UpdateUserGroupInteractor {

    private var _pushToken: String? = null
    /**
     * -1 marks an unset group; run refuses to start while it is still -1, so groupId must be set
     * before execute.
     */
    private var _groupId: Int = -1
    private var _appVersionCode: String = ""
    private var _applicationName: String = ""
    /**
     * Left at -1 when never set, and then sent unchanged as dataSize.
     */
    private var _appFileSize: Long = -1
    private var _systemVersion: String = ""

    override var pushToken: String?
        get() = _pushToken
        set(value) {
            _pushToken = value
        }

    override var groupId: Int
        get() = _groupId
        set(value) {
            _groupId = value
        }

    override var appFileSize: Long
        get() = _appFileSize
        set(value) {
            _appFileSize = value
        }

    override var applicationName: String
        get() = _applicationName
        set(value) {
            _applicationName = value
        }

    override var appVersionValue: String
        get() = _appVersionCode
        set(value) {
            _appVersionCode = value
        }

    override var systemVersion: String
        get() = _systemVersion
        set(value) {
            _systemVersion = value
        }

    override fun execute(callback: UpdateUserGroupInteractor.Callback) {
        // The callback is stored before the task is queued so the notifications posted from run
        // find it.
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    override fun run() {
        // Thrown before the try block, so this failure is not caught below and propagates out of
        // run.
        if (_groupId == -1) throw IllegalStateException("Group ID must not be null")
        try {
            // Read into a local so the nullable property can be smart-cast; with no client
            // manager, run does nothing at all.
            val okHttpClientManager = this.okHttpClientManager
            if (okHttpClientManager != null) {
                var userToken = ""
                // Both keep these defaults when no valid user is found. -1 also remains when the
                // group is missing or has no document types, and is then sent as
                // defaultTemplateId.
                var defaultDocumentTypeId = -1

                Realm.getDefaultInstance().use { realm -> realm.apply {
                    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    executeTransaction {
                        val user = loadValidUser(it)
                        if (user != null) {
                            userToken = user.token

                            user.group = queryGroup(it, _groupId)

                            // The group's default template, unless it is outdated; otherwise a fallback from the group's list
                            user.documentType =
                                user.group?.documentTypes?.find { documentType ->
                                    documentType.id == user.group?.defaultTemplateId
                                            && !documentType.old
                                } ?: user.group?.documentTypes?.let { it.firstOrNull() }

                            // Example: a group has document types 4 and 7, its defaultTemplateId
                            // is 7, and 7 is old. find yields nothing and firstOrNull picks 4, so
                            // 4 is stored here. An empty list gives null and therefore -1.
                            defaultDocumentTypeId = user.documentType?.id ?: -1

                            it.insertOrUpdate(user)
                        }
                    }
                    trace.stop()
                } }

                // An empty token means no valid user was loaded or it had no token, so no request
                // is sent and the callback gets onInvalidToken.
                if (userToken.isEmpty()) {
                    notifyInvalidToken()
                    return
                }

                // Shared by the settings post and the document-type fetch, so both map failures to
                // the same callback outcomes.
                val handleError: (ErrorMessage) -> Unit = { errorMessage: ErrorMessage ->
                    when (errorMessage.code) {
                        401 -> {
                            // invalidateAllUsers runs before the callback is told the token is
                            // invalid.
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }
                        // Connection-level failures end the flow as a finished sync rather than as
                        // an error.
                        IO_EXCEPTION, NO_INTERNET_CONNECTION, TIMEOUT -> {
                            notifySyncFinished()
                        }
                        else -> {
                            notifyError(errorMessage)
                        }
                    }
                }

                // The Authorization header carries the token read in the transaction above. The
                // success block ignores its integer argument and reads the whole body as UTF-8
                // text.
                okHttpClientManager.instance.post(
                    getUrlOf(this.okHttpClientManager.baseUrl, Endpoint.USER_SETTINGS),
                    createUpdateUserSettingsRequestBody(
                        null,
                        defaultGroupId = _groupId,
                        defaultTemplateId = defaultDocumentTypeId,
                        appName = _applicationName,
                        appVersionValue = _appVersionCode,
                        pushToken = _pushToken,
                        deviceStatus = DeviceStatusSingleton.deviceStatus,
                        dataSize = _appFileSize,
                        systemVersion = _systemVersion
                    ),
                    { _: Int, bufferedSource: BufferedSource ->
                        val userConfigs = mapUserSettings(-1, bufferedSource.readUtf8())
                        // When mapping yields null the local settings stay as they are, but the
                        // document-type fetch below still runs.
                        userConfigs?.let {
                            updateLoggedUserSettings(
                                userConfigs, DefaultSettings(
                                    defaultGroupId = _groupId,
                                    defaultDocumentTypeId = defaultDocumentTypeId
                                )
                            )
                        }

                        getDocumentTypes(okHttpClientManager.instance, this.okHttpClientManager.baseUrl, userToken, _groupId,
                            { newDocumentTypes ->

                                Realm.getDefaultInstance().use { realm -> realm.apply {
                                    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                    trace.start()
                                    executeTransaction {
                                        // groupId here is the public property, which returns
                                        // _groupId.
                                        updateDocumentType(realm = this, groupId = groupId, newDocumentTypes = newDocumentTypes, templateId = defaultDocumentTypeId, updateDefault = true)
                                    }
                                    trace.stop()
                                } }

                                // Posted only after the transaction above has committed the new
                                // document types.
                                notifySyncFinished()
                            }, handleError
                        )
                    },
                    error = handleError,
                    headers = mapOf("Authorization" to bearer(userToken))
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each notify method reads callback when the posted block runs on the main thread and does
     * nothing if it is null; the Boolean is whatever mainThread.post returns.
     */
    private fun notifyError(message: ErrorMessage): Boolean {
        return mainThread.post {
            val callback = callback
            callback?.onError(message)
        }
    }

    private fun notifyInvalidToken(): Boolean {
        return mainThread.post {
            val callback = callback
            callback?.onInvalidToken()
        }
    }

    private fun notifySyncFinished(): Boolean {
        return mainThread.post {
            val callback = callback
            callback?.onDocumentTypeSyncFinished()
        }
    }
}
