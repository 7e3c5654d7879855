/*
 * Presents phone verification and also serves as the interactor's callback. Each of the three
 * actions registers this object on the interactor and calls it with the stored user, and does
 * nothing when no user is set. Each callback result is relayed one-to-one to the matching view
 * method, and only when the view is attached and ready.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

class VerifyPhonePresenterImpl(private val verifyPhoneInteractor: VerifyPhoneInteractor) :
    VerifyPhonePresenter, VerifyPhoneInteractor.Callback {

    private var view: VerifyPhonePresenter.VerifyPhoneView? = null
    override var user: User? = null

    override fun attachView(view: VerifyPhonePresenter.VerifyPhoneView) {
        this.view = view
    }

    private fun notifyView(block: VerifyPhonePresenter.VerifyPhoneView.() -> Unit) {
        view?.run {
            if (ready()) block(this)
        }
    }

    /**
     * phoneCode is the parameter the interface names countryCode; it goes through unchanged.
     */
    override fun requestConfirmationCode(phoneCode: String, phoneNumber: String) {
        val user = user ?: return
        // Set again on every action so that results from the interactor come back to this
        // presenter, whichever action started them.
        verifyPhoneInteractor.callback = this
        verifyPhoneInteractor.requestConfirmationCode(user, phoneCode, phoneNumber)
    }

    override fun verifyPhone(phoneCode: String, phoneNumber: String, confirmationCode: String) {
        val user = user ?: return
        verifyPhoneInteractor.callback = this
        verifyPhoneInteractor.verifyPhone(user, phoneCode, phoneNumber, confirmationCode)
    }

    override fun verifyPhoneSkip() {
        val user = user ?: return
        verifyPhoneInteractor.callback = this
        verifyPhoneInteractor.skipVerifyPhone(user)
    }

    /**
     * The view is the receiver inside the block, so this and the forwarders below call the view's
     * method of the same name and do not recurse.
     */
    override fun confirmationCodeCreated() {
        notifyView { confirmationCodeCreated() }
    }

    override fun confirmationCodeError(errorMessage: ErrorMessage) {
        notifyView { confirmationCodeError(errorMessage) }
    }

    override fun notifyInvalidToken(errorMessage: ErrorMessage) {
        notifyView { notifyInvalidToken(errorMessage) }
    }

    override fun verifyPhoneCompleted() {
        notifyView { verifyPhoneCompleted() }
    }

    override fun verifyPhoneError(errorMessage: ErrorMessage) {
       notifyView { verifyPhoneError(errorMessage) }
    }

    override fun verifyPhoneSkipped() {
        notifyView { verifyPhoneSkipped() }
    }

    override fun verifyPhoneSkipError(errorMessage: ErrorMessage) {
        notifyView { verifyPhoneSkipError(errorMessage) }

    }
}
