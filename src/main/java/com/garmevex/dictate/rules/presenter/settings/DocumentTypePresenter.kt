/*
 * Defines what a document-type settings screen and its presenter exchange: the view is attached,
 * requestIfNeeded loads the types for a group, the getters return the last loaded values, and
 * destroy releases them.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.View

interface DocumentTypePresenter {

    fun attachView(view: DocumentTypeView)

    /**
     * position indexes the list returned by getDocumentTypes.
     */
    fun updateDocumentType(position: Int, appVersionValue: String, applicationName: String, appFileSize: Long, pushToken: String, systemVersion: String)

    fun requestIfNeeded(silent: Boolean, groupId: Int)

    fun getDocumentTypes(): List<DocumentType>?

    fun getDefaultDocumentType(): DocumentType?

    fun destroy()

    interface DocumentTypeView: View {
        fun showLoading()
        fun onSuccess()
        fun onEmpty()
        fun onError(message: ErrorMessage)
        fun onInvalidToken()
        fun onInvalidGroupId()
    }
}
