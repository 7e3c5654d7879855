/*
 * Flips the server-side pending-approval notification setting for the stored user and mirrors the
 * server's answer into Realm. run reads the token, the current flag, the group and the document
 * type from Realm and closes it. It then posts an update-settings request whose flag is the
 * inverse of the stored one. On a response, toggleNotificationOnSuccess writes the returned flag
 * back and success is posted to the main thread. A request error, an empty token or any thrown
 * exception posts the error callback instead.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class ToggleReceiveNotificationInteractorImpl constructor(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleReceiveNotificationInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    ToggleReceiveNotificationInteractor {

    override var pushToken: String? = null
    override var appVersionValue: String = ""
    override var applicationName: String = ""
    /**
     * When a caller leaves these fields unset, -1 and the empty strings are the values sent in the
     * request.
     */
    override var appFileSize: Long = -1L
    override var systemVersion: String = ""

    private fun notifyError() {
        this.mainThread.post { this.callback?.onNotificationError() }
    }

    private fun notifySuccess() {
        this.mainThread.post { this.callback?.onNotificationChanged() }
    }

    /**
     * Stores the server's flag rather than negating the local one, so local state follows what the
     * server returned. Failures here are only logged and trigger no callback, so success is still
     * posted afterwards.
     */
    private fun toggleNotificationOnSuccess(notifyPendingApproval: Boolean) {
        try {
            val realm = Realm.getDefaultInstance()

            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())

            trace.start()

            realm.executeTransaction {
                val user = loadValidUser(realm)

                if (user != null) {
                    user.userSettings?.notifyPendingApproval = notifyPendingApproval
                }
            }

            trace.stop()

            realm.close()
        } catch (throwable: Exception) {
            LoggerDelegate.emitter?.invoke(throwable)
        }
    }

    override fun run() {
        try {
            // These defaults stay in place when no valid user exists; the empty token then
            // triggers the throw below.
            var token: String = ""
            var notifyPendingApproval: Boolean = false
            var groupId: Int = -1
            var documentTypeId: Int = -1

            val realm = Realm.getDefaultInstance()

            val user = loadValidUser(realm)

            if (user != null) {
                token = user.token
                notifyPendingApproval = user.userSettings?.notifyPendingApproval ?: false
                groupId = user.group?.id ?: -1
                documentTypeId = user.documentType?.id ?: -1
            }

            // Values are copied into locals before closing, since Realm-managed objects can't be
            // read after their Realm is closed.
            realm.close()

            // A request can't be authorised without a token; the throw is caught below, logged and
            // reported as an error.
            if (token.isEmpty()) {
                throw IllegalStateException("User token is empty, aborting")
            }

            // With no client manager the block is skipped and no callback fires at all.
            this.okHttpClientManager?.let { client ->
                val httpClient = client.instance
                val baseUrl = client.baseUrl

                // pushNotification gets the negated stored flag, which makes this a toggle: a
                // stored false sends true. The ids go out as -1 when the user has no group or
                // document type.
                val requestBody = createUpdateUserSettingsRequestBody(
                    pushNotification = !notifyPendingApproval,
                    defaultGroupId = groupId,
                    defaultTemplateId = documentTypeId,
                    appName = this.applicationName,
                    appVersionValue = this.appVersionValue,
                    pushToken = this.pushToken,
                    deviceStatus = DeviceStatusSingleton.deviceStatus,
                    dataSize = appFileSize,
                    systemVersion = this.systemVersion
                )

                post(
                    okHttp = httpClient,
                    url = getUrlOf(baseUrl, Endpoint.USER_SETTINGS),
                    requestBody = requestBody,
                    result = { _, response ->
                        val remoteUserSettings = mapUserSettings(-1, response.readUtf8())

                        val notifyPendingApproval = remoteUserSettings?.notifyPendingApproval ?: false

                        // update the stored user with the response.
                        this.toggleNotificationOnSuccess(notifyPendingApproval)

                        this.notifySuccess()
                    },
                    error = {
                        this.notifyError()
                    },
                    headers = mapOf("Authorization" to bearer(token))
                )
            }
        } catch (throwable: Exception) {
            LoggerDelegate.emitter?.invoke(throwable)
            this.notifyError()
        }
    }

    override fun execute(callback: ToggleReceiveNotificationInteractor.Callback) {
        this.configCallback(callback)

        this.interactorExecutor.run(task = this)
    }
}
