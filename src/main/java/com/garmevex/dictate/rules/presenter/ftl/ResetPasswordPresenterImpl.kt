/*
 * Acts as both presenter and interactor callback for the password reset. resetPassword registers
 * this object on the interactor and forwards the three passwords together with the stored user.
 * Completion, error and invalid-token results come back through the callback methods and reach the
 * view only when it is attached and ready.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

class ResetPasswordPresenterImpl(private val resetPasswordInteractor: ResetPasswordInteractor) :
    ResetPasswordPresenter, ResetPasswordInteractor.Callback {

    private var view: ResetPasswordPresenter.ResetPasswordView? = null
    override var user: User? = null

    override fun attachView(view: ResetPasswordPresenter.ResetPasswordView) {
        this.view = view
    }

    override fun resetPassword(currentPassword: String, newPassword: String, verifyPassword: String) {
        // With no user the request is dropped, and no error reaches the view.
        val user = user ?: return
        // Set before the call so that whatever the interactor reports for this request arrives at
        // the callback methods below.
        resetPasswordInteractor.callback = this
        resetPasswordInteractor.resetPassword(currentPassword, newPassword, verifyPassword, user)
    }

    override fun notifyInvalidToken() {
        // Inside the block the view is the receiver, so this call resolves to the view's
        // notifyInvalidToken and does not recurse into this method.
        notifyView { notifyInvalidToken() }
    }

    private fun notifyView(block: ResetPasswordPresenter.ResetPasswordView.() -> Unit) {
        view?.run {
            if (ready()) block(this)
        }
    }

    override fun onResetPasswordComplete() {
        notifyView { resetPasswordCompleted() }
    }

    override fun onError(errorMessage: ErrorMessage) {
        notifyView { resetPasswordError(errorMessage) }
    }
}
