/*
 * Defines the contract for an interactor that updates the user's group: callers set these fields,
 * and results come back through one of the three Callback methods.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserGroupInteractor : Interactor<UpdateUserGroupInteractor.Callback> {

    var groupId: Int
    var appVersionValue: String
    var applicationName: String
    var pushToken: String?
    var appFileSize: Long
    var systemVersion: String

    interface Callback {
        fun onInvalidToken()
        fun onError(error: ErrorMessage)
        fun onDocumentTypeSyncFinished()
    }
}
