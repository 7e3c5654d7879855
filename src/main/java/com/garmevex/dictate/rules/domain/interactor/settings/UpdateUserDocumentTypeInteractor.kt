/*
 * Declares the contract for changing the user's default document type. Its fields hold
 * documentTypeId plus app and device details, and the Callback separates an invalid token, success
 * and an ErrorMessage failure.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserDocumentTypeInteractor : Interactor<UpdateUserDocumentTypeInteractor.Callback> {
    var appVersionValue: String
    var applicationName: String
    var appFileSize: Long
    var documentTypeId: Int
    var pushToken: String?
    var systemVersion: String

    interface Callback {
        fun onInvalidToken()
        fun onDocumentTypeUpdated()
        fun onError(errorMessage: ErrorMessage)
    }
}
