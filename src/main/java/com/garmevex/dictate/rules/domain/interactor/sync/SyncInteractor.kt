package com.garmevex.dictate.rules.domain.interactor.sync

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserSettings

/**
 * The callback both receives results and supplies state, such as the playing task id and the
 * uploading list, through its return values.
 */
interface SyncInteractor: Interactor<SyncInteractor.Callback> {

    //region Callback
    interface Callback {
        fun notifyUserSettingsSynchronized(userSettings: UserSettings)
        fun onTasksToBackup(taskIds: Array<Int>)
        fun onTasksToDelete(taskIds: Array<Int>)
        fun taskIdPlaying(): Int
        fun tasksUploadingTranscoding(): List<String>
        fun onInvalidToken()
        fun onSyncAuthorTasksSuccess()
        fun onSyncAuthorTasksError(error: ErrorMessage)
        fun notifySyncUserSettingsWaitingNetwork()
        fun notifySyncUserSettingsRetry(count: Int)
        fun onOldApp()
    }
    //endregion

    fun getAppFileSize(): Long
    /**
     * These getters and setters hold app and device values that the interactor keeps between
     * calls.
     */
    fun getAppVersionValue(): String
    fun getApplicationName(): String
    fun getRootedDevice(): Boolean

    fun setAppFileSize(size: Long)
    fun setAppVersionValue(version: String)
    fun setApplicationName(name: String)
    fun setSystemVersion(version: String)
    fun getSystemVersion(): String
    fun getPushToken(): String
    fun setPushToken(pushToken: String)
    fun setRootedDevice(rooted: Boolean)
    fun getOnStart(): Boolean
    fun setOnStart(onStart: Boolean)
}
