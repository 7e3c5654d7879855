/*
 * Declares the contract between the settings screen and its presenter: the presenter loads the
 * current user, logs out, toggles two preferences and updates group, document type and priority,
 * while the nested view shows the results and supplies app and device details for server calls.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.View

interface SettingsPresenter {

    fun getUser(): User?

    fun getUnmanagedUser(): User?

    fun isSecurityPinForced(): Boolean

    fun isToUpdateSecurityPin(): Boolean

    fun attachView(view: SettingsView)

    fun destroy()

    fun loadSettings(silent: Boolean)

    fun logOutUser()

    fun toggleConfirmUpload()

    fun toggleReceiveNotifications()

    fun updateDefaultGroup(groupId: Int)

    fun updateDocumentType(documentType: Int)

    fun updatePriority(priority: Int)

    interface SettingsView : View {

        fun showLoading()

        // The first element is used as the application name and the second as the app version;
        // null makes callers fall back to empty strings.
        fun getAppInfo(): Pair<String, String>?

        fun systemVersion(): String

        fun pushToken(): String

        fun estimateAppFileSize(): Long

        fun showSettings()

        fun showUserLogout()

        fun showUserLogoutError(errorMessage: ErrorMessage)

        fun showInvalidToken()

        fun showSyncError()

        fun showUpdateDone()

        fun showUserLoadError()
    }
}
