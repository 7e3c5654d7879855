/*
 * Contract for syncing the document types of the group in groupId, reporting finish, errors or a
 * rejected token through Callback.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DocumentTypeInteractor : Interactor<DocumentTypeInteractor.Callback> {

    var groupId: Int

    interface Callback {
        fun onError(errorMessage: ErrorMessage)
        fun onInvalidToken()
        fun onSyncFinished()
    }
}
