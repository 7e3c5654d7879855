/*
 * Declares the sync contract. The callback receives synchronized user settings, task ids to back
 * up or delete, an invalid-token notice, author-task sync results, network-wait and retry-count
 * notices for settings sync, and an old-app notice.
 */
package com.garmevex.dictate.rules.domain.interactor.sync

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserSettings

interface SyncInteractor: Interactor<SyncInteractor.Callback> {

    //region Callback
    interface Callback {
        fun notifyUserSettingsSynchronized(userSettings: UserSettings)
        fun onTasksToBackup(taskIds: Array<Int>)
        fun onTasksToDelete(taskIds: Array<Int>)
        /**
         * This member and the next return values, so the interactor queries the caller for the
         * playing task id and for the tasks that are uploading or transcoding.
         */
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

    var appFileSize: Long
    /**
     * These properties hold app and device values that the interactor keeps between calls.
     */
    var appVersionValue: String
    var applicationName: String
    var rootedDevice: Boolean
    var systemVersion: String
    var pushToken: String
    var onStart: Boolean
}
