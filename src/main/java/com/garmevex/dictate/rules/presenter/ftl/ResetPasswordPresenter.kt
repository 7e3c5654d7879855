/*
 * Declares the password-reset contract: a user to act for, a reset call taking the current
 * password and the new one twice, and the view's outcomes.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.View

interface ResetPasswordPresenter {
    /**
     * Must be set before resetPassword, which otherwise returns without doing anything.
     */
    var user: User?
    fun attachView(view: ResetPasswordView)
    fun resetPassword(oldPassword: String, newPassword: String, repeatedNewPassword: String)

    interface ResetPasswordView : View {
        override fun notifyInvalidToken()
        fun resetPasswordCompleted()
        fun resetPasswordError(errorMessage: ErrorMessage)
    }
}
