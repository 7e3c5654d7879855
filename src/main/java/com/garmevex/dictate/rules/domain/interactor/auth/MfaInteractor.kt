/*
 * Two-step MFA contract. requestCodeEmail asks for a code and verify exchanges it for an
 * AuthContainer. Results arrive through completion lambdas carrying Result, so the callback type
 * is Unit.
 */
package com.garmevex.dictate.rules.domain.interactor.auth

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.mappable.AuthContainer

interface MfaInteractor: Interactor<Unit> {

    fun requestCodeEmail(
        email: String,
        password: String,
        pushToken: String,
        versionNumber: String,
        completion: (result: Result<Unit>) -> Unit
    )

    fun verify(
        email: String,
        password: String,
        pushToken: String,
        mobileVerificationCode: String,
        versionNumber: String,
        completion: (result: Result<AuthContainer>) -> Unit
    )
}
