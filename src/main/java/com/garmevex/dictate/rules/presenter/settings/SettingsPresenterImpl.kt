/*
 * Drives the settings screen: loadSettings reads the current user from the default Realm, keeps a
 * change listener on it so later changes show the settings again, and logs out when no valid user
 * is found. Edits go through interactors that report back by callback. Each result reaches the
 * view only through the notify helpers, which drop the event unless a view is attached and ready.
 * The first load is shown only if attachView came earlier and the view is ready by then, and
 * destroy detaches the listener and closes the settings interactor.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.FieldType
import io.realm.Realm
import io.realm.RealmChangeListener

class SettingsPresenterImpl(
        private val settingsInteractor: SettingsInteractor,
        val updateUserInteractor: UpdateUserInteractor,
        private val invalidateUserInteractor: InvalidateUserInteractor,
        private val documentTypeInteractor: DocumentTypeInteractor,
        private val toggleReceiveNotificationInteractor: ToggleReceiveNotificationInteractor,
        private val toggleConfirmUploadInteractor: ToggleConfirmUploadInteractor
) : SettingsPresenter {

    /**
     * Replaced in loadSettings with a fresh default instance whenever it has been closed;
     * getUnmanagedUser copies from whichever instance is current.
     */
    var realm: Realm = Realm.getDefaultInstance()

    /**
     * Managed object read from realm; stays null until loadSettings finds a valid user.
     */
    private var user: User? = null

    /**
     * Fires when the managed user changes and shows the settings again, through the same ready
     * check as the first load.
     */
    private val userChangeListener = RealmChangeListener<User> { notifySettingsLoaded() }

    private var view: SettingsPresenter.SettingsView? = null

    // Guard against starting a second toggle request while one is still running
    private var syncingConfirmUpload = false

    /**
     * Same guard as syncingConfirmUpload, for the receive-notifications toggle.
     */
    private var syncingReceiveNotifications = false

    override fun getUser(): User? {
        return user
    }

    /**
     * Returns a detached copy made by copyFromRealm, which can be read and changed outside a Realm
     * transaction and does not follow later database changes; null when no user is loaded.
     */
    override fun getUnmanagedUser(): User? {
        return user?.let { realm.copyFromRealm(it) }
    }

    /**
     * Requires a loaded user with userSettings; if either is missing, the NullPointerException is
     * passed to LoggerDelegate.emitter when one is set and then rethrown.
     */
    override fun isSecurityPinForced(): Boolean {
        try {
            return getUser()!!.userSettings!!.forceSecurityPin
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            throw e
        }
    }

    /**
     * True only for a non-null pin that has a non-whitespace character, so both null and "  " give
     * false; it logs and rethrows the same way as isSecurityPinForced when no user is loaded.
     */
    override fun isToUpdateSecurityPin(): Boolean {
        try {
            val pin = getUser()!!.securityPin
            return pin != null && !pin.isBlank()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            throw e
        }
    }

    override fun attachView(view: SettingsPresenter.SettingsView) {
        this.view = view
    }

    override fun destroy() {
        // The local copy lets the smart cast on the mutable property hold for the null and
        // isManaged checks.
        val user = user
        // Listeners can only be removed from a managed object, so a missing or unmanaged user is
        // skipped.
        if(user != null && user.isManaged) {
            user.removeChangeListener(userChangeListener)
        }
        settingsInteractor.close()
    }

    /**
     * silent only suppresses the loading indicator; the rest of the load is the same either way.
     */
    override fun loadSettings(silent: Boolean) {
        if (!silent) notifyLoading()
        // Reading from a closed Realm throws, so a closed instance is replaced before the query.
        if (realm.isClosed) realm = Realm.getDefaultInstance()
        user = loadValidUser(realm)
        // A null result triggers logOutUser, and no listener is registered.
        if(user == null) {
            logOutUser()
        } else {
            // Once the listener is added, later changes to the user also call
            // notifySettingsLoaded, not just this first load.
            user?.addChangeListener(userChangeListener)
            if(view != null && view!!.ready()) {
                notifySettingsLoaded()
            }
        }
    }

    /**
     * The outcome reaches the view as showUserLogout on success, or as showUserLogoutError with
     * the interactor's message.
     */
    override fun logOutUser() {
        invalidateUserInteractor.execute(object : InvalidateUserInteractor.Callback {
            override fun onUserInvalidated() {
                notifyShowUserLogout()
            }

            override fun onUserInvalidateError(errorMessage: ErrorMessage) {
                notifyShowUserLogoutError(errorMessage)
            }
        })
    }

    override fun toggleConfirmUpload() {
        // A toggle requested while the previous one is still in flight is dropped, not queued.
        // Either callback clears the flag, so the next request is accepted only after the
        // interactor reports back.
        if(syncingConfirmUpload) return
        syncingConfirmUpload = true
        toggleConfirmUploadInteractor.execute(object : ToggleConfirmUploadInteractor.Callback {
            override fun onNotificationChanged() {
                syncingConfirmUpload = false
            }

            override fun onNotificationError() {
                syncingConfirmUpload = false
            }
        })
    }

    override fun toggleReceiveNotifications() {
        if(syncingReceiveNotifications) return
        syncingReceiveNotifications = true
        // App and device details are read from the view at call time. With no view, the text
        // fields become empty strings, the file size becomes -1 and the push token becomes null.
        // getAppInfo is called once for each field.
        toggleReceiveNotificationInteractor.applicationName = view?.getAppInfo()?.first ?: ""
        toggleReceiveNotificationInteractor.appVersionValue = view?.getAppInfo()?.second ?: ""
        toggleReceiveNotificationInteractor.appFileSize = view?.estimateAppFileSize() ?: -1L
        toggleReceiveNotificationInteractor.pushToken = view?.pushToken()
        toggleReceiveNotificationInteractor.systemVersion = view?.systemVersion() ?: ""
        toggleReceiveNotificationInteractor.execute(object : ToggleReceiveNotificationInteractor.Callback {
            override fun onNotificationChanged() {
                syncingReceiveNotifications = false
            }

            override fun onNotificationError() {
                syncingReceiveNotifications = false
            }
        })
    }

    /**
     * Two steps run in order: the user's group is saved first, and only inside done() are the
     * document types fetched for that group id.
     */
    override fun updateDefaultGroup(groupId: Int) {
        updateUserInteractor.applicationName = view?.getAppInfo()?.first ?: ""
        updateUserInteractor.appVersionValue = view?.getAppInfo()?.second ?: ""
        updateUserInteractor.appFileSize = view?.estimateAppFileSize() ?: -1L
        updateUserInteractor.pushToken = view?.pushToken()
        updateUserInteractor.systemVersion = view?.systemVersion() ?: ""
        // The map names the changed field, here the group, together with its new value.
        updateUserInteractor.update(mapOf(FieldType.GROUP to groupId))
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            override fun done() {
                // Reload the document types for the newly selected group
                documentTypeInteractor.groupId = groupId
                documentTypeInteractor.execute(object : DocumentTypeInteractor.Callback {

                    override fun onSyncFinished() {
                        notifyUpdateDone()
                    }

                    override fun onInvalidToken() {
                        notifyInvalidToken()
                    }

                    // A fetch error is reported to the view the same way as success, as
                    // showUpdateDone; only an invalid token gets its own view call.
                    override fun onError(errorMessage: ErrorMessage) {
                        notifyUpdateDone()
                    }
                })
            }
        })
    }

    /**
     * No follow-up fetch runs here; done() goes straight to showUpdateDone.
     */
    override fun updateDocumentType(documentType: Int) {
        updateUserInteractor.applicationName = view?.getAppInfo()?.first ?: ""
        updateUserInteractor.appVersionValue = view?.getAppInfo()?.second ?: ""
        updateUserInteractor.pushToken = view?.pushToken()
        updateUserInteractor.systemVersion = view?.systemVersion() ?: ""
        updateUserInteractor.setUpdateDocumentType(documentType)
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            override fun done() {
                notifyUpdateDone()
            }
        })
    }

    /**
     * A priority change needs no follow-up fetch, so done() goes straight to showUpdateDone.
     */
    override fun updatePriority(priority: Int) {
        updateUserInteractor.update(mapOf(FieldType.PRIORITY to priority))
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            override fun done() {
                notifyUpdateDone()
            }
        })
    }

    /**
     * Each notify helper forwards to the view only when one is attached and ready(); otherwise the
     * event is lost, not buffered.
     */
    private fun notifyLoading() {
        if(view != null && view!!.ready()) {
            view!!.showLoading()
        }
    }

    private fun notifyInvalidToken() {
        if(view != null && view!!.ready()) {
            view!!.showInvalidToken()
        }
    }

    private fun notifyUpdateDone() {
        if(view != null && view!!.ready()) {
            view!!.showUpdateDone()
        }
    }

    private fun notifySettingsLoaded() {
        if(view != null && view!!.ready()) {
            view!!.showSettings()
        }
    }

    private fun notifyShowUserLogout() {
        if(view != null && view!!.ready()) {
            view!!.showUserLogout()
        }
    }

    private fun notifyShowUserLogoutError(errorMessage: ErrorMessage) {
        if(view != null && view!!.ready()) {
            view!!.showUserLogoutError(errorMessage)
        }
    }
}
