/*
 * Contract for changing a user's password: set callback, then call resetPassword, which in
 * ResetPasswordInteractorImpl also starts the work.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

interface ResetPasswordInteractor {

    var callback: Callback?

    fun resetPassword(currentPassword: String, newPassword: String, verifyPassword: String, user: User)

    interface Callback {
        fun notifyInvalidToken()

        fun onResetPasswordComplete()

        fun onError(errorMessage: ErrorMessage)
    }
}
