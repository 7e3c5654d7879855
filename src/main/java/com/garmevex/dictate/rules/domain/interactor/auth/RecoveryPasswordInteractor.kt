/*
 * Password-recovery contract. recoveryUser takes an email, and the Callback reports either success
 * with an optional message or an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface RecoveryPasswordInteractor: Interactor<RecoveryPasswordInteractor.Callback> {

    interface Callback {
        fun onSuccess(message: String?)

        fun onError(errorMessage: ErrorMessage)
    }

    fun recoveryUser(email: String)
}
