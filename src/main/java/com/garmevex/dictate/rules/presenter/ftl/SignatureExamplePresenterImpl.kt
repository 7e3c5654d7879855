/*
 * Handles skipping the signature example. skip registers this presenter as the interactor's
 * callback and asks the interactor to skip for the stored user. The interactor's success or error
 * result is forwarded to the view when it is ready.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.PresenterImpl

class SignatureExamplePresenterImpl(
    interactor: SkipSignatureInteractor) :
    PresenterImpl<SignatureExamplePresenter.SignatureView, SkipSignatureInteractor>(interactor), SignatureExamplePresenter, SkipSignatureInteractor.Callback {

    override var user: User? = null

    override fun attachView(view: SignatureExamplePresenter.SignatureView) {
        this.view = view
    }

    private fun notifyView(block: SignatureExamplePresenter.SignatureView.() -> Unit) {
        view?.run {
            if (ready()) block(this)
        }
    }

    override fun skip() {
        // A null user ends the call quietly, with no view notification.
        val user = user ?: return
        interactor?.callback = this
        interactor?.skipSignature(user)
    }

    override fun onSignatureSkipped() {
        // The view is the receiver inside the block, so this calls the view's onSignatureSkipped
        // and not this method again.
        notifyView { onSignatureSkipped() }
    }

    override fun onError(errorMessage: ErrorMessage) {
        notifyView { onSignatureSkipError(errorMessage) }
    }
}
