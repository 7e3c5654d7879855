/*
 * Syncs the document types of one group through an interactor, then reads the valid user from the
 * default Realm, picks the requested group and keeps its non-old document types along with the
 * user's default type. Connectivity failures still fall back to what the local database holds. A
 * Realm change listener on the selected group recomputes the list and notifies the view again when
 * the group changes. Notifications reach the view only after attachView, and destroy detaches the
 * listener and closes the Realm.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class DocumentTypePresenterImpl(private val documentTypeInteractor: DocumentTypeInteractor,
                                private val updateUserDocumentTypeInteractor: UpdateUserDocumentTypeInteractor) : DocumentTypePresenter {

    private var view: DocumentTypePresenter.DocumentTypeView? = null

    /**
     * Opened at construction; getRealm swaps in a fresh default instance whenever this one has
     * been closed, so later loads never read from a closed Realm.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private fun getRealm(): Realm {
        if (realm.isClosed)
            realm = Realm.getDefaultInstance()
        return realm
    }

    /**
     * The group currently observed by changeListener; each load replaces it and moves the listener
     * along.
     */
    private var group: Group? = null

    /**
     * Cached results of the last load, read by the getters and by updateDocumentType.
     */
    private var _defaultDocumentType: DocumentType? = null
    private var _documentTypes: List<DocumentType>? = null

    override fun attachView(view: DocumentTypePresenter.DocumentTypeView) {
        this.view = view
    }

    /**
     * A listener can only be removed from a managed object, so a missing or unmanaged group skips
     * that step before the Realm is closed.
     */
    override fun destroy() {
        val group = this.group
        if (group != null && group.isManaged)
            group.removeChangeListener(changeListener)
        getRealm().closeIfNeeded()
    }

    override fun getDefaultDocumentType(): DocumentType? {
        return _defaultDocumentType
    }

    override fun getDocumentTypes(): List<DocumentType>? {
        return _documentTypes
    }

    override fun requestIfNeeded(silent: Boolean, groupId: Int) {
        // -1 marks a missing group id: no sync starts and the view gets onInvalidGroupId.
        if (groupId == -1) {
            notifyInvalidGroupId()
        } else {
            if (!silent) {
                notifyLoading()
            }
            documentTypeInteractor.groupId = groupId
            documentTypeInteractor.execute(object : DocumentTypeInteractor.Callback {
                override fun onError(message: ErrorMessage) {
                    handleDocumentTypeError(message = message, groupId = groupId)
                }

                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onSyncFinished() {
                    loadDocumentTypes(groupId = groupId)
                }
            })
        }
    }

    override fun updateDocumentType(position: Int,  appVersionValue: String, applicationName: String, appFileSize: Long, pushToken: String, systemVersion: String) {
        // An out-of-range position or a list that has not been loaded yet yields null here, and
        // nothing is sent.
        getDocumentTypes()?.getOrNull(position)?.let {
            updateUserDocumentTypeInteractor.documentTypeId = it.id
            updateUserDocumentTypeInteractor.appVersionValue = appVersionValue
            updateUserDocumentTypeInteractor.applicationName = applicationName
            updateUserDocumentTypeInteractor.appFileSize = appFileSize
            updateUserDocumentTypeInteractor.pushToken = pushToken
            updateUserDocumentTypeInteractor.systemVersion = systemVersion
            updateUserDocumentTypeInteractor.execute(object : UpdateUserDocumentTypeInteractor.Callback {
                override fun onInvalidToken() {

                }

                override fun onError(message: ErrorMessage) {

                }

                override fun onDocumentTypeUpdated() {

                }

            })
        }
    }

    /**
     * Runs when the observed group changes in Realm and recomputes the list with the same
     * old-filter as loadDocumentTypes.
     */
    private val changeListener = RealmChangeListener<Group> {
        _documentTypes = group?.documentTypes?.filter { !it.old }
        if (!_documentTypes.isNullOrEmpty())
            notifySuccess()
        else
            notifyEmpty()
    }

    /**
     * IO_EXCEPTION, NO_INTERNET_CONNECTION and TIMEOUT are treated as soft failures that show
     * locally stored data; any other code reaches the view as an error.
     */
    private fun handleDocumentTypeError(message: ErrorMessage, groupId: Int) {
        when (message.code) {
            IO_EXCEPTION, NO_INTERNET_CONNECTION, TIMEOUT -> {
                loadDocumentTypes(groupId = groupId)
            }
            else -> notifyError(message = message)
        }
    }

    private fun loadDocumentTypes(groupId: Int) {
        loadValidUser(getRealm())?.let {
            _defaultDocumentType = it.documentType

            // Detaching from the previous group first keeps repeated loads from leaving a listener
            // on a group that is no longer shown.
            group?.let { previous -> if (previous.isManaged && previous.isValid) previous.removeChangeListener(changeListener) }
            // For example, with groups id 3, id 5 marked old and id 5 not old, groupId 5 resolves
            // to the non-old entry; with no match, group and the list become null.
            group = it.groups.filter { it.id == groupId && !it.old }.firstOrNull()
            _documentTypes = group?.documentTypes?.filter { !it.old }
            group?.addChangeListener(changeListener)
        }
        // When no valid user is found, the list from an earlier load is kept, so this can report
        // success from that older data.
        if (!_documentTypes.isNullOrEmpty())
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

    private fun notifyInvalidGroupId() {
        view?.let {
            if (it.ready()) {
                it.onInvalidGroupId()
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
