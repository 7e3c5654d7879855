/*
 * Contract for the sign-in flow. buildUser starts authentication with credentials, a push token
 * and the app version, and the Callback reports the outcome. Besides the saved user or an error,
 * the Callback can report retries, invalid fields, a wait for network, a missing user, or a
 * request for an EULA or for MFA.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AuthField

interface AuthInteractor: Interactor<AuthInteractor.Callback> {

    interface Callback {
        fun notifyRetry(currentRetry: Int)

        fun onInvalidFields(authField: AuthField)

        fun onError(errorMessage: ErrorMessage)

        /**
         * Delivers the saved user with one HMAC string, eight Boolean flags and one count in a
         * single call, so the receiver gets them all together.
         */
        fun onUserSaved(user: User, intercomHMAC: String, draftEnabled: Boolean, approvalEnabled: Boolean, approvalCount: Int, monitor: Boolean, resetPasswordRequested: Boolean, phoneRequested: Boolean, contactMailRequested: Boolean, signatureRequested: Boolean)

        fun onNoUser()

        fun notifyWaitingNetwork()

        fun requestEula()

        fun requestMfa()
    }

    fun buildUser(user: String, password: String, pushToken: String, versionNumber: String)

    fun resetAuthentication()

    /**
     * Takes the AuthContainer that MfaInteractor.verify hands back on success.
     */
    fun mfaCompleted(authContainer: AuthContainer)

    fun acceptEula()
}
