/*
 * Updates a user's contact email: set type and contactEmail, then call execute. The success
 * callback carries a type, so callers can tell which kind of update finished.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface UpdateUserContactEmailInteractor : Interactor<UpdateUserContactEmailInteractor.Callback> {

    var type: UpdateUserContactEmailInteractorType

    var contactEmail: String

    interface Callback {
        fun onUserContactEmailUpdated(type: UpdateUserContactEmailInteractorType)

        fun onError(errorMessage: ErrorMessage)
    }
}
