/*
 * Declares the phone verification flow for a user. It covers requesting a confirmation code,
 * submitting that code with the number, or skipping, each with its own view outcomes.
 */
package com.garmevex.dictate.rules.presenter.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.View

interface VerifyPhonePresenter {
    var user: User?
    fun attachView(view: VerifyPhoneView)
    /**
     * The same country code and number are passed again to verifyPhone together with the received
     * code.
     */
    fun requestConfirmationCode(countryCode: String, phoneNumber: String)
    fun verifyPhone(countryCode: String, phoneNumber: String, confirmationCode: String)
    fun verifyPhoneSkip()

    interface VerifyPhoneView : View {
        fun confirmationCodeCreated()
        fun confirmationCodeError(errorMessage: ErrorMessage)
        // Unlike the password reset view, this invalid-token callback carries an error message.
        fun notifyInvalidToken(errorMessage: ErrorMessage)
        fun verifyPhoneCompleted()
        fun verifyPhoneError(errorMessage: ErrorMessage)
        fun verifyPhoneSkipped()
        fun verifyPhoneSkipError(errorMessage: ErrorMessage)
    }
}
