/*
 * Password recovery contract: recoveryUser takes an e-mail, and the view is told either that
 * recovery was sent or an error.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.View

interface RecoveryPasswordPresenter {

    interface RecoveryPasswordView : View {
        fun showRecoverySent(email: String?)
        fun showError(message: ErrorMessage)
    }

    fun attachView(view: RecoveryPasswordView)
    fun recoveryUser(email: String)
}
