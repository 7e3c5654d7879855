/*
 * Runs one sync pass between the local Realm database and the server for the logged-in user. It
 * starts by cleaning the local task state and reading the user id, token and queued task ids. It
 * then requests user settings, and on success it checks the Android app version and fetches author
 * tasks. After the tasks are stored, it syncs groups and document types, checks queued tasks and
 * refreshes the credential if needed. Every outcome reaches the caller through callbacks posted to
 * the main thread. A 401 from the settings or tasks request invalidates all stored users and
 * reports an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor.sync

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.ServerAppVersion
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.TaskAction
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.deleteInvalidPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.forceResetInvalidTasks
import com.garmevex.dictate.rules.domain.repository.getTaskQueueUserId
import com.garmevex.dictate.rules.domain.repository.insertOrUpdateTasks
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.needsRefreshCredential
import com.garmevex.dictate.rules.domain.repository.queryAllTasks
import com.garmevex.dictate.rules.domain.repository.resetTasksOnDatabase
import com.garmevex.dictate.rules.domain.repository.saveGroups
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.checkTasks
import com.garmevex.dictate.rules.domain.request.getAuthorGroups
import com.garmevex.dictate.rules.domain.request.getAuthorTasks
import com.garmevex.dictate.rules.domain.request.getDocumentTypes
import com.garmevex.dictate.rules.domain.request.getUserSettings
import com.garmevex.dictate.rules.domain.request.refreshCredential
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.domain.request.utils.DevelopMode
import io.realm.Realm
import okhttp3.OkHttpClient
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

/**
 * The caller sets the public properties and then calls execute. The executor then calls run on its
 * own thread.
 */
class SyncInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster,
        okHttpClientManager: OkHttpClientManager
) : InteractorImpl<SyncInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), SyncInteractor, Interactor {

    companion object {
        /**
         * This key is looked up in the server's app version list to find the Android entry, whose
         * value is compared against appVersionValue.
         */
        private const val ANDROID_APP_VERSION = "androidAppVersion"
    }

    /**
     * Like the other properties below, this is read once in run and sent with the user settings
     * request.
     */
    override var pushToken: String = ""

    override var appFileSize: Long = -1L

    override var applicationName: String = ""

    override var appVersionValue: String = ""

    override var rootedDevice : Boolean = false

    override var systemVersion : String = ""

    /**
     * Passed to getUserSettings as its first flag.
     */
    override var onStart : Boolean = true

    /**
     * Handed to getUserSettings so the request can report retry attempts, or fall back to local
     * data while there is no network.
     */
    private val retryListener: RetryListener = object : RetryListener {
            override fun notifyRetry(attempt : Int) {
                mainThread.post {
                    callback?.notifySyncUserSettingsRetry(attempt)
                }
            }

            // With no network, the locally stored settings of the valid user stand in for the
            // server response. Without such a user or settings, an invalid token is reported
            // instead.
            override fun waitingNetwork() {
                var userNotified = false
                val realm: Realm = Realm.getDefaultInstance()
                val localUser = loadValidUser(realm)
                val localSettings = localUser?.userSettings
                if(localSettings != null) {
                    // copyFromRealm returns an unmanaged copy, so the settings can still be read
                    // on the main thread after the realm is closed below.
                    val refreshedSettings = realm.copyFromRealm(localSettings)
                    DevelopMode.instance.enabled = refreshedSettings.debug
                    notifyUserSettingsSyncSuccess(refreshedSettings)
                    userNotified = true
                }
                if(!userNotified) {
                    notifyInvalidToken()
                }
                realm.close()
            }
        }

    /**
     * Returns user id 0 and an empty token when no valid user exists. It can return partial values
     * if the transaction failed after they were read. run treats a blank token as invalid.
     */
    private fun checkDatabase(): DatabaseResult {
        var userId = 0
        var userToken = ""
        val taskIdsToReset = mutableListOf<Int>()
        try {
            // -1 stands for no playing task, including when no callback is set.
            val taskIdPlaying = callback?.taskIdPlaying() ?: -1
            val realm = Realm.getDefaultInstance()
            // The transaction is measured with a Firebase Performance trace
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            try {
            realm.executeTransaction {
                val localUser = loadValidUser(it)
                if (localUser != null) {
                    userId = localUser.id
                    userToken = localUser.token
                    // Pending queue cleanup only happens when a valid user was found.
                    deleteInvalidPendentTaskQueue(it, userId)
                }

                val localTasks = queryAllTasks(it)
                // Runs over all local tasks even without a valid user, and is given the currently
                // playing task id.
                resetTasksOnDatabase(it, localTasks, taskIdPlaying)

                // Only queued entries that have a server id (idAtServer >= 0) are kept. For
                // example, server ids 12, -1 and 30 give [12, 30]. With no user, the queue is read
                // for id 0.
                taskIdsToReset.addAll(
                    getTaskQueueUserId(it, userId)?.filter { it.idAtServer >= 0 }?.map { it.idAtServer }
                        ?: listOf()
                )
            }
            } finally {
                // The trace and realm are closed even if the transaction throws. The exception
                // then reaches the outer catch.
                trace.stop()
                realm.close()
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            // Reported with code -1. The result is still returned, so run continues if a token was
            // already read.
            e.message?.let { notifySyncAuthorTasksError(ErrorMessage(-1, -1, it)) }
        }
        return DatabaseResult(userId, userToken, taskIdsToReset)
    }

    /**
     * Each notify helper posts to the main thread, so callbacks never run on the executor thread.
     * A null callback makes them do nothing.
     */
    private fun notifyAppOld() {
        mainThread.post {
            callback?.onOldApp()
        }
    }

    internal fun notifyInvalidToken() {
        mainThread.post {
            callback?.onInvalidToken()
        }
    }

    internal fun notifySyncAuthorTasksError(error: ErrorMessage) {
        mainThread.post {
            callback?.onSyncAuthorTasksError(error)
        }
    }

    /**
     * Within one posted block, the backup list is delivered before the delete list.
     */
    internal fun notifyTaskIds(tasksToBackup: Array<Int>, tasksToDelete: Array<Int>) {
        mainThread.post {
            callback?.onTasksToBackup(tasksToBackup)
            callback?.onTasksToDelete(tasksToDelete)
        }
    }

    internal fun notifyTasksLoaded() {
        mainThread.post {
            callback?.onSyncAuthorTasksSuccess()
        }
    }

    private fun notifyUserSettingsSyncSuccess(userSettings: UserSettings) {
        mainThread.post {
            callback?.notifyUserSettingsSynchronized(userSettings)
        }
    }

    /**
     * Fetches the author's groups and picks the default one by id, falling back to the first
     * group. Example: groups [3, 7] with default 9 picks 3. It then fetches and stores the
     * document types for that group only. Errors from both requests are ignored.
     */
    internal fun syncGroupsDocumentType(userToken: String, defaultGroupId: Int, defaultDocumentTypeId: Int, okHttpClient: OkHttpClient) {
        getAuthorGroups(
                okHttpClient,
                okHttpClientManager!!.baseUrl,
                userToken,
                { serverGroups ->
                    val groups = serverGroups.mapToGroup()
                    var defaultGroup = groups.firstOrNull { it.id == defaultGroupId }
                    if(defaultGroup == null) {
                        defaultGroup = groups.firstOrNull()
                    }
                    // All groups are saved before the document type request, even when none
                    // matched.
                    saveGroups(groups)
                    defaultGroup?.let {
                        // The resolved group's id can differ from the requested defaultGroupId
                        // parameter, which it shadows.
                        val defaultGroupId = it.id
                        getDocumentTypes(
                                okHttpClient,
                                okHttpClientManager!!.baseUrl,
                                userToken,
                                defaultGroupId,
                                { serverDocumentTypes ->
                                    val realm = Realm.getDefaultInstance()
                                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                    trace.start()
                                    try {
                                    realm.executeTransaction {
                                        // Stores the document types under the resolved group,
                                        // together with the requested default document type id.
                                        updateDocumentType(it, defaultGroupId, serverDocumentTypes, defaultDocumentTypeId, true)
                                    }
                                    } finally {
                                        trace.stop()
                                        realm.close()
                                    }
                                },
                                {

                                }
                        )
                    }
                },
                {

                }
        )
    }

    /**
     * Requests a new credential only when needsRefreshCredential says so. Request failures are
     * dropped, and errors while saving are only logged.
     */
    internal fun updateCredentialIfNeeded(okHttpClient: OkHttpClient, userToken: String) {
        if(needsRefreshCredential()) {
            refreshCredential(
                    okHttpClient,
                    okHttpClientManager!!.baseUrl,
                    userToken,
                    { credential: Credential ->
                        try {
                            val realm = Realm.getDefaultInstance()
                            try {
                                realm.executeTransaction {
                                    addOrUpdateCredential(realm, credential)
                                }
                            } finally {
                                realm.close()
                            }
                        } catch (e: Exception) {
                            LoggerDelegate.emitter?.invoke(e)
                        }
                    },
                    {

                    }
            )
        }
    }

    /**
     * Requests are chained through callbacks: settings first, then tasks, and only after the tasks
     * are stored do groups, the queued-task check and the credential refresh run.
     */
    override fun run() {
        try {
            val databaseResult = checkDatabase()
            val userId = databaseResult.userId
            val userToken = databaseResult.userToken

            // Covers both "no valid user" and a database failure before the token was read. No
            // request is made in that case.
            if(userToken.isBlank()) {
                notifyInvalidToken()
                return
            }

            // Without an HTTP client instance, nothing is requested and no callback fires. The
            // success handler below also captures the uploading/transcoding tasks and the playing
            // task id before the tasks request, so insertOrUpdateTasks uses them.
            okHttpClientManager?.instance?.let { httpClient ->
                val onUserSettingsSuccess: (User, UserSettings, AppVersion, DefaultSettings?) -> Unit = { user: User, serverUserSettings: UserSettings,
                                              appVersion: AppVersion, receivedDefaultSettings: DefaultSettings? ->
                    val defaultSettings = receivedDefaultSettings ?: DefaultSettings()

                    DevelopMode.instance.enabled = serverUserSettings.debug

                    notifyUserSettingsSyncSuccess(serverUserSettings)

                    updateLoggedUserSettings(serverUserSettings, defaultSettings)

                    val versionAtServer: ServerAppVersion? = appVersion.serverAppVersions.firstOrNull {
                            it.key == ANDROID_APP_VERSION
                        }

                        versionAtServer?.let { serverAppVersion ->
                            if(appVersionValue.isNotEmpty() && (serverAppVersion.value != appVersionValue)) {
                                // Any difference triggers this, not only an older local version.
                                // For example, local "2.1" against server "2.0" also reports an
                                // old app. The check is skipped if the version value is empty.
                                notifyAppOld()
                            }
                        }

                        val tasksUploadingTranscoding = callback?.tasksUploadingTranscoding() ?: emptyList()
                        val taskIdPlaying = callback?.taskIdPlaying() ?: -1

                        val onAuthorTasksSuccess = { serverTasks: List<Task> ->
                            Realm.getDefaultInstance().use { realm ->
                                insertOrUpdateTasks(realm, serverTasks, tasksUploadingTranscoding, userId, taskIdPlaying)
                            }
                            notifyTasksLoaded()

                            val taskIdsToReset = databaseResult.taskIdsToReset

                            syncGroupsDocumentType(
                                    databaseResult.userToken,
                                    defaultSettings.defaultGroupId,
                                    defaultSettings.defaultDocumentTypeId,
                                    httpClient
                            )

                            if(taskIdsToReset.isNotEmpty()) {
                                // checkTasks only runs when checkDatabase found queued server ids.
                                // Its result is forwarded as task ids to back up and to delete.
                                val onCheckTasksSuccess = { taskAction: TaskAction ->
                                    notifyTaskIds(taskAction.tasksToBackup, taskAction.tasksToDelete)
                                }

                                // Check failures are ignored, so the caller gets no notification
                                // for them.
                                val onCheckTasksError = { _: ErrorMessage ->

                                }

                                // Sends the queued server ids collected before the sync started,
                                // not ids refreshed by the tasks just stored.
                                checkTasks(
                                        httpClient,
                                        okHttpClientManager!!.baseUrl,
                                        userToken,
                                        false,
                                        taskIdsToReset.toTypedArray(),
                                        onCheckTasksSuccess,
                                        onCheckTasksError
                                )
                            }

                            updateCredentialIfNeeded(httpClient, userToken)
                        }

                        val onAuthorTasksError = { error: ErrorMessage ->
                            if(error.code == 401) {
                                // Users are invalidated before the invalid-token callback is
                                // posted.
                                invalidateAllUsers()
                                notifyInvalidToken()
                            } else {
                                // Non-auth task failures reset invalid tasks locally before the
                                // error is reported.
                                forceResetInvalidTasks()
                                notifySyncAuthorTasksError(error)
                            }
                        }

                        getAuthorTasks(httpClient, okHttpClientManager!!.baseUrl, userToken, onAuthorTasksSuccess, onAuthorTasksError)
                        sendAllLogs(okHttpClientManager)
                }

                // For non-401 settings failures, only logs are sent. The callback gets no error,
                // though retry and waiting-network events still come through retryListener.
                val onUserSettingsError: (ErrorMessage) -> Unit = { error: ErrorMessage ->
                    if(error.code == 401) {
                        invalidateAllUsers()
                        notifyInvalidToken()
                    } else {
                        sendAllLogs(okHttpClientManager)
                    }
                }

                // Properties are copied into locals at this point. The success handler above reads
                // the appVersionValue property, not the local declared here.
                val onStartValue = onStart
                val pushTokenValue = pushToken
                val applicationNameValue = applicationName
                val appVersionValue = appVersionValue
                val deviceStatus = DeviceStatusSingleton.deviceStatus
                val fileSize = appFileSize
                val rootedValue = rootedDevice
                val systemVersionValue = systemVersion

                getUserSettings(
                        httpClient,
                        okHttpClientManager!!.baseUrl,
                        onStartValue,
                        userId,
                        userToken,
                        pushTokenValue,
                        applicationNameValue,
                        appVersionValue,
                        deviceStatus,
                        fileSize,
                        rootedValue,
                        systemVersionValue,
                        retryListener,
                        onUserSettingsSuccess,
                        onUserSettingsError
                )
            }
        } catch (exception: Exception) {
            // This catches exceptions thrown while run executes directly, resets invalid tasks,
            // and reports code -1 when the exception has a message.
            forceResetInvalidTasks()
            exception.printStackTrace()
            exception.message?.let { notifySyncAuthorTasksError(ErrorMessage(-1, -1, it)) }
        }
    }

    /**
     * The callback is configured before scheduling, so every notify helper can reach it once run
     * starts.
     */
    override fun execute(callback: SyncInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(interactor = this)
    }
}
