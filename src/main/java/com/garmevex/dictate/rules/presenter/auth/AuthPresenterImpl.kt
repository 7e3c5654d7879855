/*
 * Runs login through AuthInteractor and turns its callbacks into AuthView calls. requestAuth
 * builds the user and executes with a callback; onUserSaved stores the user data and four
 * follow-up flags, then reports them through notifyUserLoaded. Each later goToNextScreen call
 * shows one pending step in fixed order: reset password, phone, contact mail, signature. With none
 * left, it reports the user again with sessionRefreshedWeb false. View calls are dropped when no
 * view is attached or it is not ready.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AuthField
import com.garmevex.dictate.rules.presenter.PresenterImpl

class AuthPresenterImpl(interactor: AuthInteractor) :
    PresenterImpl<AuthPresenter.AuthView, AuthInteractor>(interactor),
    AuthPresenter {

    /**
     * Follow-up step flags, all set together by onUserSaved; goToNextScreen clears the first three
     * as it shows them.
     */
    private var _resetPasswordRequested = false
    private var _phoneRequested = false
    private var _contactMailRequested = false
    private var _signatureRequested = false

    /**
     * Set only in onUserSaved, so reading user earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _user: User
    private var _password = ""
    private var _intercomHMAC = ""
    private var _draftEnabled: Boolean = false
    private var _approvalEnabled: Boolean = false
    /**
     * Stays -1 until a login succeeds.
     */
    private var _approvalCount: Int = -1
    private var _monitor: Boolean = false
    private var _fromBiometric = false

    private fun notifyError(message: ErrorMessage, fromBiometric: Boolean) {
        notifyView { it.showError(message, fromBiometric) }
    }

    private fun notifyInvalidFields() {
        notifyView { it.showInvalidField() }
    }

    private fun notifyNoUser() {
        notifyView { it.showNoUser() }
    }

    private fun notifyRetry(count: Int) {
        notifyView { it.notifyRetry(count) }
    }

    private fun notifyUserLoaded(sessionRefreshedWeb: Boolean) {
        notifyView {
            it.onUserLoaded(
                _user,
                _password,
                _intercomHMAC,
                _draftEnabled,
                _approvalEnabled,
                _approvalCount,
                _monitor,
                _fromBiometric,
                sessionRefreshedWeb
            )
        }
    }

    private fun notifyWaitingNetwork() {
        notifyView { it.notifyWaitingNetwork() }
    }

    /**
     * No queuing: a notice sent while the view is missing or not ready is lost.
     */
    private fun notifyView(delegate: (AuthPresenter.AuthView) -> Unit) {
        view?.takeIf { it.ready() }?.let { view -> delegate.invoke(view) }
    }

    override fun attachView(view: AuthPresenter.AuthView) {
        this.view = view
    }

    /**
     * goToNextScreen leaves the signature flag set, so this call is what moves past it; without it
     * the signature fragment would show again.
     */
    override fun finishSignatureFlow() {
        _signatureRequested = false
        goToNextScreen()
    }

    override val user: User
        get() = _user

    /**
     * Example: with phone and signature both requested, the first call shows phone verification
     * and the second the signature fragment. After finishSignatureFlow, the user is reported with
     * sessionRefreshedWeb false.
     */
    override fun goToNextScreen() {
        if (_resetPasswordRequested) {
            _resetPasswordRequested = false
            view?.takeIf { it.ready() }?.let { it.showResetPasswordFragment() }
        } else if (_phoneRequested) {
            _phoneRequested = false
            view?.takeIf { it.ready() }?.let { it.showVerifyPhoneFragment() }
        } else if (_contactMailRequested) {
            _contactMailRequested = false
            view?.takeIf { it.ready() }?.let { it.showContactMailFragment() }
        } else if (_signatureRequested) {
            view?.takeIf { it.ready() }?.let { it.showSignatureFragment() }
        } else {
            notifyUserLoaded(false)
        }
    }

    override fun onEulaAccepted() {
        // Only forwards to the interactor; this presenter sends the view nothing here.
        interactor?.acceptEula()
    }

    override fun onMfaCompleted(authContainer: AuthContainer) {
        interactor?.mfaCompleted(authContainer)
    }

    private fun requestEula() {
        view?.takeIf { it.ready() }?.let { it.showEulaFragment() }
    }

    private fun requestMfa() {
        view?.takeIf { it.ready() }?.let { it.showMfaFragment() }
    }

    override fun requestAuth(
        email: String,
        password: String,
        pushToken: String,
        applicationName: String,
        fromBiometric: Boolean
    ) {
        // buildUser must run before execute; with no interactor the request is silently ignored.
        this.interactor?.let { interactor ->
            interactor.buildUser(email, password, pushToken, applicationName)
            interactor.execute(object :
                AuthInteractor.Callback {
                override fun notifyRetry(count: Int) {
                    this@AuthPresenterImpl.notifyRetry(count)
                }

                override fun notifyWaitingNetwork() {
                    this@AuthPresenterImpl.notifyWaitingNetwork()
                }

                // The specific field is dropped; the view only gets a generic invalid-field
                // notice.
                override fun onInvalidFields(invalidField: AuthField) {
                    this@AuthPresenterImpl.notifyInvalidFields()
                }

                override fun onNoUser() {
                    this@AuthPresenterImpl.notifyNoUser()
                }

                override fun onUserSaved(
                    user: User,
                    intercomHMAC: String,
                    draftEnabled: Boolean,
                    approvalEnabled: Boolean,
                    approvalCount: Int,
                    monitor: Boolean,
                    resetPasswordRequested: Boolean,
                    phoneRequested: Boolean,
                    contactMailRequested: Boolean,
                    signatureRequested: Boolean
                ) {
                    _user = user
                    // password and fromBiometric come from this requestAuth call, not from the
                    // callback.
                    _password = password
                    _intercomHMAC = intercomHMAC
                    _draftEnabled = draftEnabled
                    _approvalEnabled = approvalEnabled
                    _approvalCount = approvalCount
                    _monitor = monitor
                    _fromBiometric = fromBiometric
                    _resetPasswordRequested = resetPasswordRequested
                    _phoneRequested = phoneRequested
                    _contactMailRequested = contactMailRequested
                    _signatureRequested = signatureRequested

                    // True when any follow-up step is pending, e.g. only phoneRequested gives true
                    // and none gives false.
                    notifyUserLoaded(
                        _resetPasswordRequested || _phoneRequested || _contactMailRequested || _signatureRequested
                    )
                }

                override fun onError(errorMessage: ErrorMessage) {
                    // Errors carry the fromBiometric value of the request that started this login.
                    this@AuthPresenterImpl.notifyError(errorMessage, fromBiometric)
                }

                override fun requestEula() {
                    this@AuthPresenterImpl.requestEula()
                }

                override fun requestMfa() {
                    this@AuthPresenterImpl.requestMfa()
                }
            })
        }
    }

    override fun resetUserAuthentication() {
        this.interactor?.resetAuthentication()
    }
}
