/*
 * Declares the phone verification contract: request a confirmation code, verify with a code, or
 * skip, each for a given User. Results arrive through Callback, which has a separate error method
 * for the code, verify and skip actions, plus one for an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

interface VerifyPhoneInteractor : Interactor<VerifyPhoneInteractor.Callback> {

    fun requestConfirmationCode(user: User, countryCode: String, phoneNumber: String)
    fun verifyPhone(user: User, countryCode: String, phoneNumber: String, code: String)
    fun skipVerifyPhone(user: User)

    /**
     * callback takes null, and may read as null.
     */
    var callback: Callback?

    interface Callback {
        fun verifyPhoneSkipped()
        fun verifyPhoneError(error: ErrorMessage)
        fun verifyPhoneCompleted()
        fun verifyPhoneSkipError(error: ErrorMessage)
        fun confirmationCodeCreated()
        fun confirmationCodeError(error: ErrorMessage)
        fun notifyInvalidToken(error: ErrorMessage)
    }
}
