/*
 * Uploads a user signature file through the interactor held by the base class. updateSignature
 * stores the file on the interactor, and both it and retry run executeUpdateSignature. That method
 * passes a fresh callback whose success and error results reach the view only when it is ready.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.PresenterImpl
import java.io.File

class SignaturePresenterImpl(interactor: UpdateUserSignatureInteractor):
    PresenterImpl<SignaturePresenter.SignatureView, UpdateUserSignatureInteractor>(interactor), SignaturePresenter {

    override fun attachView(view: SignaturePresenter.SignatureView) {
        this.view = view
    }

    private fun notifyView(block: SignaturePresenter.SignatureView.() -> Unit) {
        view?.run {
            if (ready()) block(this)
        }
    }

    override fun updateSignature(file: File) {
        // The file stays on the interactor, which is what lets retry resend it without being given
        // it again.
        interactor?.file = file
        executeUpdateSignature()
    }

    override fun retry() {
        executeUpdateSignature()
    }

    private fun executeUpdateSignature() {
        // A new callback object is created on each run, so this presenter does not need to
        // implement the interactor's callback itself.
        interactor?.execute(object : UpdateUserSignatureInteractor.Callback{

            override fun onUserSignatureUpdated() {
                notifyView { onSignatureUpdateSaved() }
            }

            override fun onError(errorMessage: ErrorMessage) {
                notifyView { onSignatureUpdateError(errorMessage) }
            }
        })
    }

}
