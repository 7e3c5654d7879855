/*
 * Syncs the user's groups through GroupInteractor, then reloads the valid user from the default
 * Realm and reports whether any non-old groups exist. The getters read straight from that live
 * user object, so they reflect the last load. updateGroup sends the chosen group to
 * UpdateUserGroupInteractor and tells the view when document types have synced. destroy removes
 * the user's listeners and closes the Realm.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class GroupPresenterImpl(private val groupInteractor: GroupInteractor,
                         private val updateUserGroupInteractor: UpdateUserGroupInteractor) : GroupPresenter {

    private var view: GroupPresenter.GroupView? = null

    /**
     * getRealm replaces a closed instance with a new default one before it is used.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private fun getRealm(): Realm {
        if (realm.isClosed)
            realm = Realm.getDefaultInstance()
        return realm
    }

    /**
     * The live Realm user from the last load; the getters read through it, so they return null
     * until loadGroups finds a valid user.
     */
    private var _user: User? = null

    override fun attachView(view: GroupPresenter.GroupView) {
        this.view = view
    }

    override fun destroy() {
        val user = _user
        if (user != null && user.isManaged)
            user.removeAllChangeListeners()
        getRealm().closeIfNeeded()
    }

    override fun getGroup(): Group? {
        return _user?.group
    }

    /**
     * Returns every group, old ones included, while updateGroup and the empty check count only
     * non-old groups.
     */
    override fun getGroups(): List<Group>? {
        return _user?.groups
    }

    override fun requestIfNeeded(silent: Boolean) {
        // Skipping notifyLoading lets a background refresh leave the screen as it is.
        if (!silent)
            notifyLoading()
        groupInteractor.execute(object : GroupInteractor.Callback {
            override fun onInvalidToken() {
                notifyInvalidToken()
            }

            override fun onSyncFinished() {
                loadGroups()
            }

            override fun onError(message: ErrorMessage) {
                handleGroupError(message = message)
            }
        })
    }

    override fun updateGroup(position: Int, appVersionValue: String, applicationName: String, appFileSize: Long, pushToken: String, systemVersion: String) {
        // position indexes the non-old groups: with groups A (old), B and C, position 1 selects C;
        // an out-of-range position sends nothing.
        _user?.groups?.filter { !it.old }?.getOrNull(position)?.let {
            updateUserGroupInteractor.groupId = it.id
            updateUserGroupInteractor.appVersionValue = appVersionValue
            updateUserGroupInteractor.applicationName = applicationName
            updateUserGroupInteractor.appFileSize = appFileSize
            updateUserGroupInteractor.pushToken = pushToken
            updateUserGroupInteractor.systemVersion = systemVersion
            updateUserGroupInteractor.execute(object : UpdateUserGroupInteractor.Callback {
                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onError(message: ErrorMessage) {
                    notifyError(message = message)
                }

                override fun onDocumentTypeSyncFinished() {
                    notifyDocumentTypeSynchronized()
                }

            })
        }
    }

    private var changeListener: RealmChangeListener<User> = RealmChangeListener {

    }

    /**
     * Connectivity failures still load the locally stored groups; other error codes go to the
     * view.
     */
    private fun handleGroupError(message: ErrorMessage) {
        when (message.code) {
            IO_EXCEPTION, NO_INTERNET_CONNECTION, TIMEOUT -> {
                loadGroups()
            }
            else -> notifyError(message = message)
        }
    }

    private fun loadGroups() {
        if (getRealm().isClosed)
            realm = Realm.getDefaultInstance()
        // Listeners on the previous user are cleared before it is replaced so repeated loads don't
        // stack registrations; removal is only done on managed objects.
        _user?.let {
            if (it.isManaged)
                it.removeAllChangeListeners()
        }
        // When this yields null, no listener is added and the view is told the list is empty.
        _user = loadValidUser(getRealm())
        _user?.addChangeListener(changeListener)

        val groups = _user?.groups?.filter { !it.old }
        if (!groups.isNullOrEmpty())
            notifySuccess()
        else
            notifyEmpty()
    }

    /**
     * Each notify helper forwards only when a view is attached and ready() is true; otherwise the
     * event is dropped.
     */
    private fun notifyInvalidToken() {
        view?.let {
            if (it.ready()) {
                it.onInvalidToken()
            }
        }
    }

    private fun notifyLoading() {
        view?.let {
            if (it.ready()) {
                it.showLoading()
            }
        }
    }

    private fun notifyDocumentTypeSynchronized() {
        view?.let {
            if (it.ready()) {
                it.onDocumentTypeSynchronized()
            }
        }
    }

    private fun notifySuccess() {
        view?.let {
            if (it.ready()) {
                it.onSuccess()
            }
        }
    }

    private fun notifyEmpty() {
        view?.let {
            if (it.ready()) {
                it.onEmpty()
            }
        }
    }

    private fun notifyError(message: ErrorMessage) {
        view?.let {
            if (it.ready()) {
                it.onError(message = message)
            }
        }
    }
}
