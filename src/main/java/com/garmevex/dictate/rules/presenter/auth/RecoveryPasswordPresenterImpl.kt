/*
 * Hands the e-mail to the interactor, then executes it with a callback that relays success or
 * error to the attached view only while it reports ready. Otherwise results are dropped.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.PresenterImpl

class RecoveryPasswordPresenterImpl(recoveryPasswordInteractor: RecoveryPasswordInteractor) :
    PresenterImpl<RecoveryPasswordPresenter.RecoveryPasswordView, RecoveryPasswordInteractor>(
        recoveryPasswordInteractor
    ), RecoveryPasswordPresenter {

    private fun notifyError(message: ErrorMessage) {
        view?.takeIf { it.ready() }?.let { view -> view.showError(message) }
    }

    private fun notifyRecoverySent(email: String?) {
        view?.takeIf { it.ready() }?.let { view -> view.showRecoverySent(email) }
    }

    override fun attachView(view: RecoveryPasswordPresenter.RecoveryPasswordView) {
        this.view = view
    }

    override fun recoveryUser(email: String) {
        // recoveryUser must precede execute; each call is skipped if there is no interactor.
        interactor?.recoveryUser(email)
        interactor?.execute(object : RecoveryPasswordInteractor.Callback {
            override fun onError(errorMessage: ErrorMessage) {
                this@RecoveryPasswordPresenterImpl.notifyError(errorMessage)
            }

            // The e-mail may be null and is passed on unchanged.
            override fun onSuccess(email: String?) {
                this@RecoveryPasswordPresenterImpl.notifyRecoverySent(email)
            }
        })
    }
}
