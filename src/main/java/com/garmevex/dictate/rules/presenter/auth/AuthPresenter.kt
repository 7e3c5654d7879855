/*
 * Contract between the login screen and its presenter. The screen starts login with requestAuth
 * and reports EULA, MFA and signature completion. AuthView receives retry, network-wait,
 * validation and error notices, the loaded user, and requests to show follow-up fragments.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.View

interface AuthPresenter {
    fun attachView(view: AuthView)
    fun resetUserAuthentication()
    fun requestAuth(
        email: String,
        password: String,
        pushToken: String,
        applicationName: String,
        fromBiometric: Boolean
    )

    /**
     * In the implementation, reading this before a successful login throws.
     */
    val user: User
    fun goToNextScreen()
    fun onEulaAccepted()
    fun onMfaCompleted(authContainer: AuthContainer)
    fun finishSignatureFlow()

    interface AuthView : View {
        fun notifyRetry(count: Int)
        fun notifyWaitingNetwork()
        fun showInvalidField()
        fun showNoUser()
        fun showError(message: ErrorMessage, fromBiometric: Boolean)
        fun showResetPasswordFragment()
        fun showVerifyPhoneFragment()
        fun showContactMailFragment()
        fun showSignatureFragment()
        // In the implementation, sessionRefreshedWeb is true when follow-up steps are still
        // pending.
        fun onUserLoaded(
            user: User,
            password: String,
            intercomHMAC: String,
            draftEnabled: Boolean,
            approvalEnabled: Boolean,
            approvalCount: Int,
            monitorEnabled: Boolean,
            fromBiometric: Boolean,
            sessionRefreshedWeb: Boolean
        )

        fun showEulaFragment()
        fun showMfaFragment()
    }
}
