/*
 * Defines the contract between the home screen and its presenter. The presenter handles the
 * security PIN, sync requests keyed by an old version string, upload and mixing queries and the
 * current user. The view receives sync progress, retry counts, outdated-app notices, task cleanup
 * lists and no-user notices. It also supplies app info, the system version and an estimated file
 * size.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.presenter.View

interface HomePresenter {

    fun attachView(view: HomeView)
    fun destroy()
    fun removeSecurityPin(isByLogOut: Boolean, afterSessionCheck: Boolean)
    fun sync(oldVersion: String)
    fun requestDataIfNeeded(oldVersion: String)
    fun updateTaskIdPlaying(taskId: Int)
    fun usersIdOnDatabase(): List<Int>
    fun tasksMixing(): List<String>
    fun matchSecurityPin(pin: String): Boolean
    fun isTaskQueueEmpty(uuid: String): Boolean
    fun hasTasksUploadingTranscoding(): Boolean
    fun checkInvalidUpload(oldVersion: String, invalidUuids: List<String>, allowed: Boolean)
    /**
     * Returns a String, not a Boolean, so callers read its value instead of testing it.
     */
    fun hasPendentTaskQueue(): String
    val user: User?
    val syncing: Boolean

    interface HomeView : View {
        fun notifyUserSettingsSynchronized(state: HomeViewState)
        fun notifyUserSettingsChanged(state: HomeViewState)
        fun notifySyncUserSettingsWaitingNetwork()
        fun notifySyncUserSettingsRetry(retries: Int)
        fun notifyOldApp()
        fun notifyCrashlyticsUserSignUp(user: User)
        fun notifyCrashlyticsNoValidUserFound()
        fun onStartApp(): Boolean
        fun onRootDevice(): Boolean
        fun notifySynchronizing()
        fun notifyTasksToDelete(taskIds : Array<Int>)
        /**
         * Tasks to delete or back up arrive as Array<Int> ids, while upload problems are reported
         * as lists of uuid strings.
         */
        fun notifyTasksToBackup(taskIds : Array<Int>)
        fun uploadErrorTasksFound(errorTaskUuids : List<String>)
        fun notifyAuthorTasksSynchronized()
        fun notifyAuthorTasksSyncError(errorMessage: ErrorMessage)
        fun showNoUserFound(isFirst: Boolean, isByLogOut: Boolean)
        fun pendentTaskFound(pendentUuid: String)
        fun removeInvalidPendentTasks(invalidUuids: List<String>)
        /**
         * Returns two strings as a Pair, and what each one holds is decided by the view.
         */
        fun getAppInfo(): Pair<String, String>
        fun systemVersion(): String
        fun estimateAppFileSize(): Long
    }
}
